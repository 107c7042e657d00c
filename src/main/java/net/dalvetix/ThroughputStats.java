/*
 * Turns a series of per-interval values into throughput statistics. compute sums consecutive
 * groups of ten, stores each sum with a timestamp one second after the previous one, counts the
 * sums above each of six thresholds and keeps the smallest and largest sum, and the getters return
 * these results.
 */
package net.dalvetix;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class ThroughputStats {

	private int maxSpeed;
	private int minSpeed;
	private int pctAbove125;
	private int pctAbove125k;
	private int pctAbove187k;
	private int pctAbove250k;
	private int pctAbove750k;
	private int pctAbove2250k;
	private List<Pair<Long, Long>> rttSamples;

	@Inject
	public ThroughputStats() {
	}

	public void compute(Date date, int interval, long intervals[]) {
		long entryTime= (date==null?new Date(): date).getTime();
		// The loop reads indexes 0 through interval, so intervals needs interval + 1 entries, e.g.
		// interval 25 reads 26 values, forming two full groups and dropping the last six.
		int length =(int)Math.ceil(interval/10.0d);
		this.rttSamples = new ArrayList<>(length);
		int above250k = 0;
		int above750k = 0;
		int above2250k = 0;
		int j = 0;
		long maxSum = 0;
		int above125 = 0;
		int above125k = 0;
		int above187k = 0;
		long minSum = 0;

		// Each entry is the sum of a group of ten consecutive values
		for(int k=0; k<=interval; ) {
			long sum=0;
			int group=0;
			for(; group<10 && k<=interval ; group++, k++) {
				sum+=intervals[k];
			}
			// A trailing group of fewer than ten values is discarded.
			if(group<10) break;
			j++;
			this.rttSamples.add(new Pair<Long,Long>(entryTime,sum));

			// The thresholds are nested, so a sum above 2,250,000 counts toward all six
			// percentages.
			if (sum > 125L) {
				above125++;
				if (sum > 125000L) {
					above125k++;
					if (sum > 187500L) {
						above187k++;
						if (sum > 250000L) {
							above250k++;
							if (sum > 750000L) {
								above750k++;
								if (sum > 2250000L) {
									above2250k++;
								}
							}
						}
					}
				}
			}
			if (j == 1) {
				minSum=sum;
				maxSum=sum;
			}else {
				if(sum>maxSum) maxSum=sum;
				if(sum<minSum) minSum=sum;
			}
			entryTime+=1000;
		}

		// With no full group every count is 0, so this divisor only avoids dividing by zero, and
		// percentages, minimum and maximum all end as 0.
		if (j ==0) j =1;
		this.pctAbove125=(int)Math.round(100.0D * above125 / j);
		this.pctAbove125k=(int)Math.round(100.0D * above125k / j);
		this.pctAbove187k=(int)Math.round(100.0D * above187k / j);
		this.pctAbove250k=(int)Math.round(100.0D * above250k / j);
		this.pctAbove750k=(int)Math.round(100.0D * above750k / j);
		this.pctAbove2250k=(int)Math.round(100.0D * above2250k / j);

		this.maxSpeed = toRate(1000000L, maxSum);
		this.minSpeed = toRate(1000000L, minSum);
	}

	public int getMaxSpeed() {
		return this.maxSpeed;
	}
	
	public int getMinSpeed() {
		return this.minSpeed;
	}

	public int getPctAbove2250k() {
		return this.pctAbove2250k;
	}

	public int getPctAbove125k() {
		return pctAbove125k;
	}

	public int getPctAbove187k() {
		return this.pctAbove187k;
	}

	public int getPctAbove250k() {
		return this.pctAbove250k;
	}

	public int getPctAbove125() {
		return this.pctAbove125;
	}

	public int getPctAbove750k() {
		return this.pctAbove750k;
	}

	public List<Pair<Long, Long>> getRttSamples() {
		return this.rttSamples;
	}

	/**
	 * Returns 0 for a zero divisor, otherwise value * 1,000,000 / di truncated, e.g.
	 * toRate(500000, 300) gives 600.
	 */
	public static int toRate(long di, long value) {
		if(di==0) return 0;
		return (int)(value * (1000000.0D / di));
	}

}
