/*
 * Holds the parsed step records together with the number of rejected input lines.
 */
package unnamed;

import java.util.List;

public record ParsedEntries(
	List<StepRecord> entries,
	int count
) {

}
