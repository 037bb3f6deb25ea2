/*
 * Drives an external command-line tool for one device session and turns its text output into
 * TResult rows. The constructor reads the model from the session and picks a DeviceType, and
 * several readers branch on it. Readers run the tool synchronously through runAndLog and parse its
 * fixed-width table output with parseTable. Senders and uploaders hand a command string to
 * runAsync, which registers it with the session store and runs it on its own thread. Every command
 * line is put together by buildCommandLine from the model and session fields, and runProcess
 * executes it under a timeout.
 */
package unnamed;

import app.AppLogger;
import app.Startup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.logging.Level;

import org.apache.commons.lang3.SystemUtils;

import app.auth.SessionState;

import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class CliDriver {

	/**
	 * Holds the clone taken in the constructor; buildCommandLine and the log lines read their
	 * connection values and serial from it.
	 */
	private final TObject session;
	/**
	 * Limit for synchronous reads through runAndLog; a caller blocks for at most about this long.
	 */
	private final int timeoutMillis= 60_000;
	/**
	 * Limit for background commands started by runAsync, ten times the read limit.
	 */
	private final int longTimeoutMillis= 10 * 60_000;
	/**
	 * Stays an empty string when no SessionState instance exists, and is passed as is to the
	 * session store for each async command.
	 */
	private String dataDir="";
	private final String model;
	/**
	 * Stays null when the model matches neither marker, so those models take every non-TS4500
	 * branch.
	 */
	private DeviceType deviceType;


	/**
	 * Reads dataDir only when a SessionState instance exists, then takes the model from
	 * Startup.extras with a default when the session has no value for it.
	 */
	public CliDriver(TObject session){
		SessionState instance = SessionState.getInstance();
		if(instance != null){
			dataDir = instance.getUserData().get(strings[26]);
		}
		this.session = session.clone();
		this.model = Startup.extras.getValue(strings[75], session.get(strings[85]), strings[67]);
		if(model.contains(strings[52])){
			deviceType = DeviceType.TS3500;
		}
		// Runs after the TS3500 check, so a model containing both markers ends up as TS4500.
		if(model.contains(strings[43])){
			deviceType = DeviceType.TS4500;
		}
	}

	public TObject getSession(){
		return this.session;
	}
	/**
	 * Returns false for an empty argument list, and also when deviceType is null unless null
	 * itself is passed.
	 */
	public boolean isDeviceType(DeviceType ...types){
		for(DeviceType type : types){
			if(type == deviceType){
				return true;
			}
		}
		return false;
	}

	public String getSerial(){
		return this.session.get(strings[19]);
	}


	// ##### INTERNAL UTILITIES #####

	private TResult parseTable(ArrayList<String> input){
		// The first line is the header: each header token's length becomes a column width, and the
		// cleaned, upper-cased token becomes the row key. Empty input returns an empty result.
		ArrayList<Integer> lengths = new ArrayList<>();
		TResult output = new TResult();
		String[] headers = new String[0];
		for(int index=0; index < input.size(); index++){
			String line = input.get(index);
			if(index == 0){
				headers = line.split("");
				for(int i=0; i< headers.length; i++){
					lengths.add(headers[i].length());
					String head = headers[i].trim().replaceAll(strings[14], "");
					headers[i] = head.toUpperCase();
				}
				// A header line with fewer than two columns means there is no table
				if(headers.length < 2){
					return TResult.EMPTY;
				}
			} else {
				TObject row = new TObject();
				int pointer = 0;
				int headCount=0;
				for(int length : lengths){
					// Cells are cut at cumulative widths plus one separator character, so widths 4
					// and 6 give columns [0,4) and [5,11). Math.min turns short lines into empty
					// or truncated cells instead of throwing.
					String cell = line.substring(Math.min(pointer, line.length()), Math.min(pointer+length, line.length()));
					pointer += length + 1;
					row.put(headers[headCount], cell.trim());
					headCount++;
				}
				output.add(row);
			}
		}
		return output;
	}

	/**
	 * Splits a combined column into three separate numeric fields
	 */
	private void splitCompositeColumn(TResult input){
		// Rewrites rows in place. A missing composite field, fewer than three parts or a
		// non-numeric part throws and stops the loop.
		for(TObject row : input){
			String[] parts = row.get(strings[54]).split("");
			int first = Integer.parseInt(parts[0].replaceAll(strings[7], ""));
			int second = Integer.parseInt(parts[1].replaceAll(strings[7], ""));
			int third = Integer.parseInt(parts[2].replaceAll(strings[7], ""));
			row.put(strings[20], first);
			row.put(strings[57], second);
			row.put(strings[27], third);
		}
	}

	/**
	 * Linear scan that returns the first record whose two parsed position numbers equal the
	 * arguments. The first part is stripped with a different pattern from the second.
	 * TObject.EMPTY means no match, and callers test isEmpty.
	 */
	private TObject findMatchingRecord(TResult lookup, int first, int second){
		for(TObject record : lookup){
			String[] position = record.get(strings[0]).split("");
			int recordFirst = Integer.parseInt(position[0].replaceAll(strings[60], ""));
			int recordSecond = Integer.parseInt(position[1].replaceAll(strings[7], ""));
			if(recordFirst == first && recordSecond == second){
				return record;
			}
		}
		return TObject.EMPTY;
	}


	// ##### READERS #####

	/**
	 * Reads the record table, merged with the matching rows of the lookup table
	 * @return Parsed records
	 */
	public TResult readRecords(){
		// TS4500 uses its own command and field layout, so it leaves before the generic path. A
		// null deviceType stays on the generic path.
		if(deviceType == DeviceType.TS4500){
			return readRecordsTs4500();
		}
		TResult records = parseTable(runAndLog(strings[81]));
		TResult lookup = readLookupTable();
		// Each row rescans the whole lookup table, so cost grows with rows times lookup rows.
		for(TObject row : records){
			TObject match = findMatchingRecord(lookup, row.getInt(strings[21]), row.getInt(strings[70]));
			// Four keys are preset to empty strings so every row carries them. A row copies lookup
			// values only when a match is found.
			row.put(strings[33], "");
			row.put(strings[78], "");
			row.put(strings[32], "");
			row.put(strings[30], "");
			if(!match.isEmpty()){
				row.put(strings[79], match.get(strings[79]));
				row.put(strings[42], match.get(strings[45]));
				row.put(strings[77], match.get(strings[77]));
				row.put(strings[64], match.get(strings[53]));
			}
		}
		return records;
	}
	private TResult readRecordsTs4500(){
		TResult records = parseTable(runAndLog(strings[49]));
		TResult lookup = readLookupTable();
		for(TObject row : records){
			TObject match = findMatchingRecord(lookup, row.getInt(strings[21]), row.getInt(strings[70]));
			// Presets the three keys filled below, so unmatched rows hold empty strings rather
			// than lacking the keys.
			row.put(strings[79], "");
			row.put(strings[42], "");
			row.put(strings[77], "");
			if(!match.isEmpty()){
				row.put(strings[79], match.get(strings[79]));
				row.put(strings[42], match.get(strings[83]));
				row.put(strings[77], match.get(strings[77]));
			}
		}
		// Runs after the merge, so every TS4500 record must carry a parsable composite column or
		// the whole read throws.
		splitCompositeColumn(records);
		return records;
	}
	public TResult readStatus(){
		return parseTable(runAndLog(strings[12]));
	}
	/**
	 * Reads the table with the marked rows moved to the end
	 * @return Parsed records
	 */
	public TResult readSortedRecords(){
		ArrayList<String> raw = runAndLog(strings[58]);
		ArrayList<String> vacant = new ArrayList<>();
		for(String line : raw){
			if(line.split("")[0].contains(strings[80])){
				vacant.add(line);
			}
		}
		raw.removeIf(line -> line.split("")[0].contains(strings[73]));
		raw.addAll(vacant);
		return parseTable(raw);
	}
	public TResult readSummary(){
		return parseTable(runAndLog(strings[2]));
	}
	public TResult readHistory(){
		return parseTable(runAndLog(strings[28]));
	}
	public TResult readSettings(){
		// TS4500 takes a different command and also gets its composite column split into three
		// numbers.
		return deviceType == DeviceType.TS4500? readTs4500Settings() : parseTable(runAndLog(strings[38]));
	}
	/**
	 * Implementation unique to TS4500
	 * @return Parsed records
	 */
	private TResult readTs4500Settings(){
		TResult output = parseTable(runAndLog(strings[84]));
		splitCompositeColumn(output);
		return output;
	}
	public TResult readErrors(){
		return parseTable(runAndLog(strings[24]));
	}
	private TResult readLookupTable(){
		return parseTable(runAndLog(strings[9]));
	}
	public TResult readVersion(){
		return parseTable(runAndLog(strings[17]));
	}


	// ##### UPLOADERS #####

	public void uploadWithName(ArrayList<String> input, String name){
		// Each input line is written followed by the name, then a line separator.
		StringBuilder stringBuilder = new StringBuilder();
		input.forEach(i -> stringBuilder
			.append(i)
			.append("")
			.append(name)
			.append(System.lineSeparator())
		);
		// The id is in 0..99998. The file is written into Startup.cacheDir and its path goes to
		// the tool as part of the async command.
		int fileId = new Random().nextInt(99999);
		String filename = strings[76] + fileId + strings[44];
		MyShop.writeFile(Startup.cacheDir + filename, stringBuilder.toString());
		runAsync( strings[6] + Startup.cacheDir + filename );
	}
	public void uploadLines(ArrayList<String> input){
		StringBuilder stringBuilder = new StringBuilder();
		input.forEach(i -> stringBuilder
			.append(i)
			.append(System.lineSeparator())
		);
		int fileId = new Random().nextInt(99999);
		String filename = strings[37] + fileId + strings[18];
		MyShop.writeFile(Startup.cacheDir + filename, stringBuilder.toString());
		runAsync( strings[10] + Startup.cacheDir + filename );
	}

	// ##### COMMANDS #####

	public void sendCommand(String command){
		this.runAsync(strings[41] + command);
	}
	public void sendPositionCommand(String prefix, int arg1, int arg2){
		runAsync( strings[55] + prefix + strings[25] + arg1 + strings[5] + arg2 );
	}
	public void sendTripleCommand(String prefix, int arg1, int arg2, int arg3){
		// arg3 comes before arg2 in the command string; sendTripleIntCommand, sendTripleCommandB
		// and sendTripleIntCommandC use the same order.
		runAsync( strings[50] + prefix + strings[29] + arg1 + strings[86] + arg3 + strings[11] + arg2 );
	}
	public void sendPairCommand(int arg1, int arg2){
		runAsync( strings[15] + arg1 + strings[13] + arg2 );
	}
	public void sendTripleIntCommand(int arg1, int arg2, int arg3){
		runAsync( strings[68] + arg1 + strings[86] + arg3 + strings[11] + arg2 );
	}
	public void sendResetCommand(){
		runAsync(strings[61]);
	}

	// ## ALTERNATE FORMAT ##

	public void sendPairCommandB(int arg1, int arg2){
		runAsync( strings[46] + arg1 + strings[13] + arg2 );
	}
	public void sendTripleCommandB(int arg1, int arg2, int arg3){
		runAsync( strings[39] + arg1 + strings[31] + arg3 + strings[74] + arg2 );
	}

	// ## OTHER

	public void sendQuitCommand(){
		runAsync(strings[40]);
	}
	public void sendPairCommandC(int arg1, int arg2){
		runAsync( strings[1] + arg1 + strings[13] + arg2 );
	}
	public void sendTripleIntCommandC(int arg1, int arg2, int arg3){
		runAsync( strings[16] + arg1 + strings[86] + arg3 + strings[11] + arg2 );
	}


	// ##### RUNNERS #####

	private void setWorkingDirectory(ProcessBuilder builder){
		// Every process started by runProcess runs from this fixed directory.
		builder.directory(new File(strings[62]));
	}
	private ArrayList<String> buildCommandLine(String options){
		ArrayList<String> command = new ArrayList<>();
		String basePath = System.getProperty(strings[51]);
		// The executable name depends on the OS and is resolved under a base path read from a
		// system property.
		String executable = SystemUtils.IS_OS_WINDOWS? strings[22] : strings[47];
		command.add(basePath + strings[36] + executable);
		command.add(strings[34]);
		command.add(model);
		command.add(strings[71]);
		// Three session values go in as separate arguments after their option flags, with no shell
		// involved.
		command.add(session.get(strings[63]));
		command.add(strings[72]);
		command.add(session.get(strings[4]));
		command.add(strings[3]);
		command.add(session.get(strings[8]));
		// The options string is split by a pattern into separate arguments, appended after the
		// fixed connection arguments.
		ArrayList<String> optList = new ArrayList<>(Arrays.asList(options.split(strings[69])));
		command.addAll(optList);
		return command;
	}
	/**
	 * Blocks the caller until runProcess returns, then logs the elapsed time and the command.
	 */
	private ArrayList<String> runAndLog(String command){
		long startTime = System.currentTimeMillis();
		ArrayList<String> results = runProcess(buildCommandLine(command), timeoutMillis);
		AppLogger.LOGGER_MAIN.write(Level.INFO, session.get(strings[59]) + "" + MyShop.formatElapsed(startTime, 30.0) + strings[65] + command);
		return results;
	}
	private void runAsync(String command){
			new Thread(() -> {
				// Registration happens on the new thread; a null record means the command is not
				// run at all.
				Long record = Startup.sessionStore.addCommand(session.getInt(strings[23]), command, dataDir);
				if(record != null){
					long startTime = System.currentTimeMillis();
					ArrayList<String> out = runProcess(buildCommandLine(command), longTimeoutMillis);
					// Only the first output line is stored as the command's result, or an empty
					// string when there was no output.
					Startup.sessionStore.setCommandResult(record.intValue(), out.isEmpty() ? "" : out.get(0));
					AppLogger.LOGGER_MAIN.write(Level.INFO, session.get(strings[19]) + "" + MyShop.formatElapsed(startTime, 30.0) + strings[82] + command);
				}
			}).start();
	}

	private ArrayList<String> runProcess(ArrayList<String> inputs, int timeout){
		ArrayList<String> outputs = new ArrayList<>();
		String serial = session.get(strings[19]);
		Timer timer = new Timer(strings[48] + serial);
		// The task receives the calling thread and fires after the timeout, which suits the
		// InterruptedException branch below. On the async path the calling thread is the worker
		// thread.
		timer.schedule(new ThreadInterruptTask(Thread.currentThread()), timeout);
		ProcessBuilder builder = new ProcessBuilder(inputs);
		setWorkingDirectory(builder);
		Process process = null;
		try{
			process = builder.start();
			StreamCollector collector = new StreamCollector(process.getInputStream(), outputs);
			collector.start();
			process.waitFor();
			// Waiting for the collector after waitFor keeps the output list from being returned
			// while it is still being filled.
			collector.join();
		} catch(IOException exception){
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[66] + exception.getMessage());
		} catch(InterruptedException exception){
			AppLogger.LOGGER_MAIN.write(Level.SEVERE, strings[56] + inputs);
			// Only waitFor and join throw InterruptedException, so process was already started
			// here. Partial output is replaced by a single marker line before the process is
			// destroyed.
			outputs.clear();
			outputs.add(strings[35]);
			process.destroy();
			// Clears the thread's interrupt status so later blocking calls on this thread are not
			// cut short.
			Thread.interrupted();
		} finally {
			// Cancelling in finally stops the pending task from firing after a normal finish.
			timer.cancel();
		}
		return outputs;
	}

	/**
	 * Filled once by the static block; every index used above must be below its 87 entries.
	 */
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[87];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int position = -1;
		int key = 87;
		boolean secondBlock = false;
		while (true) {
			position++;
			// Each entry is a chunk of the current block. The chunk length for the next entry is
			// the character that follows each chunk.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 75;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 14;
						break;
				}
				// Each character is XORed with key ^ mask, where the mask cycles through seven
				// values by position within the chunk.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// After the first block is used up, a second block with its own key and a starting
			// chunk length of 4 is processed; the loop ends once the second block is done.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			position = -1;
			key = 21;
			secondBlock = true;
		}
		strings = decoded;
	}

}
