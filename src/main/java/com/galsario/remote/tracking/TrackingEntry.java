/*
 * Base for tracking records: subclasses override toString, which throws here, and build lines with
 * TrackingEntryHelper, which double-quotes each field, escapes backslashes and quotes, and treats
 * null as empty.
 */
package com.galsario.remote.tracking;

public class TrackingEntry {
	
	protected class TrackingEntryHelper {
		
		private StringBuffer content = new StringBuffer();
		
		public TrackingEntryHelper append(String entry) {
			if(content.length() > 0) {
				content.append(",");
			}
			if(entry == null) {
				entry = "";
			}
			content.append("\"" + entry.replace("\\","\\\\").replace("\"", "\\\"") + "\"");
			return this;
		}

		@Override
		public String toString() {
			return content.toString() + "\n";
		}
	}
	
	@Override
	public String toString() {
		throw new UnsupportedOperationException();
	}

}
