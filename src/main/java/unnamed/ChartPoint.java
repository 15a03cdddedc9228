/*
 * Pairs a chart column index with the value plotted in that column.
 */
package unnamed;

public record ChartPoint(
	long first,
	long second
) {

}
