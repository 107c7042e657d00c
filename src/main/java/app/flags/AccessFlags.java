/*
 * Holds a private enabled flag that its constructor sets to false.
 */
package app.flags;

public class AccessFlags implements ResetCommand
{
	private boolean enabled;

	//----------------------------------------------------------------------
	// Public interface

	public AccessFlags()
	{
		this.enabled = false;
	}

}
