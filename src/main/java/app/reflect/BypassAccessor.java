/*
 * Behaves exactly as DefaultAccessor, but first adds hidden-API exemptions through HiddenApiBypass
 * when it is constructed.
 */
package app.reflect;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

@Singleton
public class BypassAccessor extends DefaultAccessor
{
	@Inject
	public BypassAccessor()
	{
		HiddenApiBypass.addHiddenApiExemptions("");
	}
}
