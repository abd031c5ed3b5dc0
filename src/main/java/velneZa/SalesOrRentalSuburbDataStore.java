/*
 * Holds one suburb's or agent's scraped table: a trimmed name, a column header array and rows kept
 * in insertion order. addRecord accepts a row only when its length equals the header's; otherwise
 * it throws the nested checked exception reporting both lengths. Every stored row therefore lines
 * up with the header.
 */
package velneZa;

import java.util.ArrayList;
import java.util.Iterator;

public class SalesOrRentalSuburbDataStore {
	private String suburbOrAgentName;
	private String[] properties;
	private ArrayList<String[]> salesOrRentalTable;
	
	
	public SalesOrRentalSuburbDataStore(String suburb, String[] properties) {
		suburbOrAgentName = suburb.trim();
		salesOrRentalTable = new ArrayList<String[]>();
		this.properties = properties;
	}
	
	public String getSuburbOrAgent() {
		return suburbOrAgentName;
	}
	
	/**
	 * Returns the header array held by this store, not a copy.
	 */
	public String[] getDataRecordProperties() {
		return properties;
	}
	
	public Iterator<String[]> getDataRecordsIterator(){
		return salesOrRentalTable.iterator();
	}
	
	public void addRecord(String[] record) throws RecordNotMatchPropertiesNumException {
		if(record.length == properties.length) {
			salesOrRentalTable.add(record);
		} else {
			// For example, a seven-element row against an eight-column header gives "Length
			// record: 7. Length properties: 8".
			String message = "Length record: " + record.length + ". " + "Length properties: " + properties.length;
			throw new RecordNotMatchPropertiesNumException(message);
		}
	}
	
	@Override
	public String toString() {
		return ("SuburbOrAgentName: " + suburbOrAgentName + "\n"
				+ "The number of records are: " + salesOrRentalTable.size());
	}
	
	
	class RecordNotMatchPropertiesNumException extends Exception {
		private static final long serialVersionUID = 7391984121515780668L;

		public RecordNotMatchPropertiesNumException(String message) {
			super(message);
		}
	}
}
