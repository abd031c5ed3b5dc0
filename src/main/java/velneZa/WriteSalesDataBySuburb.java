/*
 * Writes data stores to "~"-separated text files, one file per suburb or agent, named after
 * getSuburbOrAgent. Each file gets a header line of the store's property titles, followed by one
 * line per record from its iterator. printSuburbData overwrites the file, whereas printAgentData
 * appends, so repeated calls for the same agent stack further headers and records in one file.
 */
package velneZa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class WriteSalesDataBySuburb {

	private static String saveDirectory = "D:\\output";
	/**
	 * Written after every field, including the last, so titles Address and Price give the line
	 * "Address~Price~".
	 */
	private static final String seperator = "~";

	public WriteSalesDataBySuburb() {

	}

	/*
	 * Output a record set to suburb file
	 */
	public static void printSuburbData(SalesOrRentalSuburbDataStore suburbTable, String inputDirectory) {
		saveDirectory = inputDirectory;
		BufferedWriter dataRecordWriter;

		try {
			// Characters other than letters, digits, dot, hyphen, whitespace, parentheses, @ and &
			// become underscores, so "O'Connor" is saved as "O_Connor.txt".
			saveDirectory = saveDirectory + File.separator
					+ suburbTable.getSuburbOrAgent().replaceAll("[^a-zA-Z0-9\\.\\-\\s()@&]", "_") + ".txt";
			dataRecordWriter = new BufferedWriter(new FileWriter(saveDirectory, false));

			String[] titles = suburbTable.getDataRecordProperties();
			for (String property : titles) {
				dataRecordWriter.write(property + seperator);
			}
			dataRecordWriter.write("\n");

			Iterator<String[]> iterator = suburbTable.getDataRecordsIterator();
			while (iterator.hasNext()) {
				String[] record = iterator.next();
				for (String property : record) {
					dataRecordWriter.write(property + seperator);
				}
				dataRecordWriter.write("\n");
			}

			dataRecordWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
			// saveDirectory holds the full file path by this point, so the message names the file
			// that failed.
			ProgramEntry.outputSystemStatus(saveDirectory + " was unable to be written.");
		}

	}

	public static void printAgentData(SalesOrRentalSuburbDataStore[] suburbTables, String inputDirectory) {

		BufferedWriter dataRecordWriter;

		try {
			// The try wraps the whole loop, so one IOException stops the remaining agents in the
			// array from being written.
			for (SalesOrRentalSuburbDataStore suburbTable : suburbTables) {
				// getDataFromAgent leaves null for each table row that it skips.
				if (suburbTable == null)
					continue;
				// get Titles of the file
				// get record of file
				// out print to file
				saveDirectory = inputDirectory + File.separator
						+ suburbTable.getSuburbOrAgent().replaceAll("[^a-zA-Z0-9\\.\\-\\s()@&]", "_") + ".txt";

				// Append mode: an existing file for this agent keeps its content and gains another
				// header line and its records.
				dataRecordWriter = new BufferedWriter(new FileWriter(saveDirectory, true));

				String[] titles = suburbTable.getDataRecordProperties();
				for (String property : titles) {
					dataRecordWriter.write(property + seperator);
				}
				dataRecordWriter.write("\n");

				Iterator<String[]> iterator = suburbTable.getDataRecordsIterator();
				while (iterator.hasNext()) {
					String[] record = iterator.next();
					for (String property : record) {
						dataRecordWriter.write(property + seperator);
					}

					dataRecordWriter.write("\n");
				}

				dataRecordWriter.close();

			}

		} catch (IOException e) {
			e.printStackTrace();
			ProgramEntry.outputSystemStatus(saveDirectory + " was unable to be written.");
		}

	}

}
