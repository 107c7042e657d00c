/*
 * Grades latency, download and upload tests into GradedValue results and formats raw figures for
 * display. Each grade method first asks checkTestState whether the test is absent, unstarted or
 * failed, and only otherwise maps its number onto a Rating through a threshold ladder. The display
 * helpers scale raw numbers with divisors that match the thresholds, and a dialog helper shows a
 * message with an OK button.
 */
package scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Locale;

import javax.inject.Inject;

import app.parse.Rating;
import pl.rendator.rfcore.parse.check.BaseTargetTest;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Upload;

public class ResultGrader {

    @Inject
    public ResultGrader() {}

    /**
     * Thresholds are in the raw units that formatLatency divides by 1,000,000 to show as ms; each
     * bound is exclusive, so 27,600,000 is already GOOD and would display as 28.0 ms.
     */
    private Rating latencyGrade(double ping) {
        if (ping < 27_600_000) {
            return Rating.VERY_GOOD;
        } else if (ping < 108_000_000) {
            return Rating.GOOD;
        } else if (ping < 123_000_000) {
            return Rating.AVERAGE;
        } else if (ping < 124_000_000) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    /**
     * Bounds are inclusive and checked from the highest down: 615,000 is GOOD, 614,999 AVERAGE;
     * formatSpeed would show 1,845,000 as 14.76 Mbps.
     */
    private Rating downloadGrade(double download) {
        if (download >= 1_845_000) {
            return Rating.VERY_GOOD;
        } else if (download >= 615_000) {
            return Rating.GOOD;
        } else if (download >= 180_000) {
            return Rating.AVERAGE;
        } else if (download >= 77_500) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    /**
     * Same inclusive ladder as downloadGrade with upload bounds, e.g. 4,960 is BAD and 4,959
     * VERY_BAD.
     */
    private Rating uploadGrade(double upload) {
        if (upload >= 172_500) {
            return Rating.VERY_GOOD;
        } else if (upload >= 102_500) {
            return Rating.GOOD;
        } else if (upload >= 90_000) {
            return Rating.AVERAGE;
        } else if (upload >= 4_960) {
            return Rating.BAD;
        } else {
            return Rating.VERY_BAD;
        }
    }

    /**
     * Not cancelable, so the dialog closes only through the OK button, whose listener the caller
     * supplies.
     */
    public void showDialog(@NonNull final Activity activity,
                           @StringRes final int messageId,
                           @NonNull final DialogInterface.OnClickListener onOk) {
        buildDialog(activity, messageId, onOk)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Compares by identity, which works for enum constants; an empty array gives false.
     */
    public <T extends Enum> boolean contains(T status, T... array) {
        for (T item : array) {
            if (item == status) {
                return true;
            }
        }
        return false;
    }

    public GradedValue gradeLatency(Latency latency) {
        // acceptStarted is false, so a test still running falls through and is graded on its
        // current figures.
        GradedValue result = checkTestState(latency, false);
        if (result != null) {
            return result;
        }

        final double latencyValue = latency.getRttAvg();
        // A negative average is treated as a failed measurement rather than graded.
        if (latencyValue < 0) {
            return GradedValue.FAILED;
        }

        // Extra carries the minimum round trip, cut to a whole number through long before widening
        // back to double.
        return GradedValue.of(
                latencyValue,
                (double) latency.getRttMin().longValue(),
                latencyGrade(latencyValue));
    }

    public GradedValue gradeDownload(Download download) {
        GradedValue result = checkTestState(download, false);
        if (result != null) {
            return result;
        }

        double downloadValue = download.getSpeed();
        // The maximum speed is cut to int before buildResult widens it, so a fractional part of
        // the peak is lost.
        return buildResult(
                downloadValue,
                download.getSpeedMax().intValue(),
                downloadGrade(downloadValue));
    }

    public GradedValue gradeUpload(Upload upload) {
        GradedValue result = checkTestState(upload, false);
        if (result != null) {
            return result;
        }

        double uploadValue = upload.getSpeed();
        return buildResult(
                uploadValue,
                upload.getSpeedMax().intValue(),
                uploadGrade(uploadValue));
    }

    /**
     * Returns a ready result when grading must not go on: PENDING for no test, UNKNOWN or NEW, or
     * STARTED when acceptStarted is set; FAILED for a finished test without success. A null return
     * tells the caller to grade the figures.
     */
    private GradedValue checkTestState(BaseTargetTest<?> test, boolean acceptStarted) {
        if (test == null) {
            return GradedValue.PENDING;
        }

        switch (test.getState()) {
            case UNKNOWN:
            case NEW:
                return GradedValue.PENDING;
            case STARTED:
                if (acceptStarted) {
                    return GradedValue.PENDING;
                }
                break;
            case FINISHED:
                if (!test.getSuccess()) {
                    return GradedValue.FAILED;
                }
                break;
            default:
                break;
        }

        // no errors
        return null;
    }

    private GradedValue buildResult(double value, double extra, Rating grade) {
        if (value < 0) {
            return GradedValue.FAILED;
        }

        return GradedValue.of(value, extra, grade);
    }

    private double normalizeSpeed(Double speed) {
        if (speed == null) {
            return 0;
        }

        // Above 12,500 the value is divided by 125,000, otherwise by 125, the same threshold
        // speedUnit uses: 12,500 shows as 100.00 kbps while 12,501 shows as 0.10 Mbps.
        return speed > 12_500 ? speed / 125_000. : speed / 125.;
    }

    private double toMillis(Double value) {
        if (value == null) {
            return 0;
        }

        // Math.round yields a whole number, so formatLatency's %.1f prints .0; for example
        // 27,600,000 gives 28.
        return Math.round(value / 1_000_000);
    }

    public String formatLatency(Double rtt) {
        if (rtt == null) {
            return "?";
        }

        return String.format(Locale.US, "%.1f %s", toMillis(rtt), latencyUnit(rtt));
    }

    private String latencyUnit(Double rtt) {
        return "ms";
    }

    public String formatSpeed(Double speed) {
        if (speed == null) {
            return "?";
        }

        return String.format(Locale.US, "%.2f %s", normalizeSpeed(speed), speedUnit(speed));
    }

    private String speedUnit(Double speed) {
        if (speed == null) {
            return "?";
        }
        // Must keep the same threshold as normalizeSpeed or number and unit would disagree.
        if (speed > 12_500) {
            return "Mbps";
        }
        return "kbps";
    }

    public String decapitalize(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }

        // Lowercases only the first character, using the default locale of the no-argument
        // toLowerCase().
        return value.substring(0, 1).toLowerCase() + value.substring(1);
    }

    private AlertDialog.Builder buildDialog(@NonNull final Activity activity,
                                            @StringRes final int messageId,
                                            @NonNull final DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(messageId))
                .setPositiveButton(android.R.string.ok, onOk);
    }
}
