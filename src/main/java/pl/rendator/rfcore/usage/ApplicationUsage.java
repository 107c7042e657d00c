package pl.rendator.rfcore.usage;

import java.util.List;

/**
 * The usage of every application over one period, stored as JSON (Gson) in an AppUsage report.
 * Both dates are epoch milliseconds.
 */
public class ApplicationUsage {
    private final long startDate;
    private final long endDate;
    private final List<Application> applications;

    public ApplicationUsage(long startDate, long endDate, List<Application> applications) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.applications = applications;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
