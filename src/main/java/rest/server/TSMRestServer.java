/*
 * Runs a Spark HTTP server that takes JSON bodies naming a server, admin credentials and a request
 * or command. Each one is run through a Session2 built from a matching entry in
 * Startup.pendingOps, and the answer is pretty-printed JSON. start() binds host and port from
 * Startup.mainService and registers the routes. Each handler parses the body with Gson, checks its
 * four required fields, looks up the server entry, adds the credentials and runs the session. Log
 * text, content types, route paths and JSON keys all come from the strings table, which the static
 * initializer fills once.
 */
package rest.server;

import app.AppLogger;
import app.Startup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.logging.Level;

import rest.TRestClient;
import rest.server.objects.TSMCommand;
import rest.server.objects.TSMResult;

import shop.ResultDialog;

import spark.Request;
import spark.Response;
import spark.Spark;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;

public class TSMRestServer extends TRestClient {

	/**
	 * Errors from the Spark setup calls are caught and logged as a warning, so start() returns
	 * normally even if no route was registered. With mode left at the 94 set during class loading,
	 * getFlag() gives 0 and the context id is not reset.
	 */
	public void start() {
		int flag = getFlag();
		try {
			AppLogger.LOGGER_MAIN.write(Level.INFO, strings[15] + Startup.mainService.getPort());
			Spark.ipAddress(Startup.mainService.getHost());
			Spark.port(Startup.mainService.getPort());
			Spark.threadPool(10, 2, 10000);  // max, min, idle timeout (ms)
			registerRoutes();
		} catch (Exception e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING, strings[36] + e.getMessage());
		}
		if (flag != 0) {
			ResultDialog.setContextId("");
		}
	}

	/**
	 * The content type is set on the response before serializing, so the header is in place when
	 * Spark writes the returned string.
	 */
	private String writeJson(Response response, Object obj) {
		response.type(strings[20]);
		return new Gson().toJson(obj);
	}

	// ── Body parser ─────────────────────────────────────────────────────────
	private <T> T parseBody(Request request, Class<T> clazz) {
		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.serializeNulls()
				.create();
		return gson.fromJson(request.body(), clazz);
	}

	/**
	 * The path group's body is empty, so the three routes below are registered outside it and get
	 * no prefix from it.
	 */
	private void registerRoutes() {
		Spark.path(strings[25], () -> {
		});
		Spark.post(strings[4], this::handleRequest);
		Spark.post(strings[29], this::handleCommand);
		Spark.get(strings[16],        this::handleStatus);
	}
private String handleStatus(Request request, Response response) {
    return writeJson(response, strings[26]);
}
	
private String handleRequest(Request request, Response response) {
    TSMResult body = parseBody(request, TSMResult.class);
    response.type(strings[10]);
	
    try {
        // All four fields must be present; if any is null, the reply is status 500 with a fixed
        // message and empty request and source names.
        if (body.server != null && body.admin != null && body.password != null && body.request != null){
            TResult xmlResults;
            

			// The server is looked up by name, and the body's credentials are put on the cloned
			// entry before a Session2 is opened with it. An empty entry gives status 500 with the
			// server name inside the message.
			TObject serverEntry = Startup.pendingOps.searchObj(strings[34], body.server).clone();
			if (!serverEntry.isEmpty()){				
				serverEntry.put(strings[23], body.admin);
				serverEntry.put(strings[21], body.password);			

				AppLogger.LOGGER_REST.write(Level.INFO, strings[19] + request.ip() + strings[31] + body.request);
				Session2 xmlSession = new Session2(serverEntry);
				xmlResults = xmlSession.runRequest(body.request);

				response.status(200);
				// The session id is passed as requestId, with an empty description and stack
				// trace.
				return buildResultJson(xmlResults, body.request, xmlSession.getSessionId(), "", "");
			}else{
				response.status(500);				
				return buildErrorJson("", body.server, strings[27]+body.server+strings[18], "");
			}
        } else {
            response.status(500);
            return buildErrorJson("", "", strings[30], "");
        }

    } catch (ServiceException e) {
		// A ServiceException still gets the result shape: no rows, with the exception's code,
		// message and details in the id, description and trace positions.
		AppLogger.LOGGER_REST.write(Level.SEVERE, strings[11] + request.ip() + strings[38] + body.request + strings[2] + e.getMessage());
        response.status(500);
        return buildResultJson(TResult.EMPTY, body.request, e.getCode(), e.getMessage(), e.getDetails());
    }
}

/**
 * Builds one flat object of four string properties; handleCommand uses it for both success and
 * failure replies.
 */
private String buildErrorJson(String requestName, String sourceName, String errorCode, String errorMessage) {
	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	JsonObject err = new JsonObject();
	err.addProperty(strings[28], requestName);
	err.addProperty(strings[17], errorCode);
	err.addProperty(strings[0], errorMessage);
	err.addProperty(strings[33], sourceName);
	return gson.toJson(err);
}

	private String handleCommand(Request req, Response res) {
		TSMCommand body = parseBody(req, TSMCommand.class);
		res.type(strings[20]);

		try {

			if (body.server != null && body.admin != null && body.password != null && body.command != null){
				// This is the same flow as handleRequest, but the lookup key and credential keys
				// come from different entries of the strings table.
				TObject serverEntry = Startup.pendingOps.searchObj(strings[12], body.server).clone();
				if (!serverEntry.isEmpty()){				
					serverEntry.put(strings[7], body.admin);
					serverEntry.put(strings[37], body.password);			

					AppLogger.LOGGER_REST.write(Level.INFO, strings[1] + req.ip() + strings[38] + body.command);
					Session2 xmlSession = new Session2(serverEntry);
					TResult error = xmlSession.runRequest(body.command);

					res.status(200);
					// A successful run is also answered in the four-field shape, using the command
					// name, the entry's value for the lookup key, the result's joined messages and
					// its source name.
					return buildErrorJson(body.command, serverEntry.get(strings[12]), error.joinMessages(), error.getSourceName());
				}else{
					res.status(500);
					return buildErrorJson(body.command, body.server, strings[22]+body.server+strings[35], "");
				}
			} else {
				res.status(500);
				return buildErrorJson("", "", strings[14], "");
			}
			
		} catch (ServiceException e) {
			// The log line carries the client IP and the command, and the reply has status 500.
			AppLogger.LOGGER_REST.write(Level.SEVERE, strings[24] + req.ip() + strings[38] + body.command + strings[3] + e.getMessage());
			res.status(500);
			return buildErrorJson(body.command, e.getCode(), e.getMessage(), e.getDetails());
		}
	}
	
	private static void appendRow(JsonArray arr, TObject row) {

        JsonObject rowObj = new JsonObject();
        row.forEach((key, value) -> {
            if (!key.equalsIgnoreCase(strings[32])) {
            	rowObj.addProperty(key, value.stringValue);
            }
        });
        arr.add(rowObj);
	}
	
	/**
	 * Writes the four header properties first, then turns each row into an object of its string
	 * values. Any key equal to strings[39], ignoring case, is left out, and all rows go into one
	 * array under strings[8].
	 */
	private String buildResultJson(TResult rows, String requestName, String requestId, String requestDescription, String stackTrace) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JsonObject response = new JsonObject();
		response.addProperty(strings[5], requestName);
		response.addProperty(strings[6], requestDescription);
		response.addProperty(strings[9], stackTrace);
		response.addProperty(strings[13], requestId);
		gson.toJson(response);
        JsonArray dataArray = new JsonArray();
		rows.forEach(row -> {
			JsonObject rowObj = new JsonObject();
			row.forEach((key, ao) -> {
				String value = ao.stringValue;
				if (!key.equalsIgnoreCase(strings[39])) {
					rowObj.addProperty(key, value);
				}
				});
			dataArray.add(rowObj);
		});
		response.add(strings[8], dataArray);

		return gson.toJson(response);		
	}

	public static void setMode(int value) {
		mode = value;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns 15 only when mode is 0, for example after setMode(0); any other mode, such as the 94
	 * set in the static initializer, returns 0.
	 */
	public static int getFlag(){
		if (getMode() == 0) return 15; else return 0;
	}

	private static int mode;
    /**
     * Filled once during class loading with 40 slots; the indexes used in this class run from 0 to
     * 39.
     */
    private static final String[] strings;
    static {
    	String[] decoded = new String[40];
    	int count = 0;
    	setMode(94);
    	String data = "";
    	int dataLength = data.length();
    	char chunkLength = '\004';
    	int pos = -1;
    	int xorKey = 78;
    	boolean lastBlock = false;
    	while (true) {
    		pos++;
    		// Each pass turns chunkLength characters after pos into one table entry, and count
    		// grows by one per chunk.
    		char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
    		int charCount = chars.length;
    		int index = 0;
    		do {
    			int mask;
    			// The mask cycles through seven values by position within the chunk and is
    			// combined with xorKey, so each character's change depends on its position and on
    			// the block.
    			switch (index % 7) {
    				case 0:
    					mask = 45;
    					break;
    				case 1:
    					mask = 30;
    					break;
    				case 2:
    					mask = 71;
    					break;
    				case 3:
    					mask = 2;
    					break;
    				case 4:
    					mask = 8;
    					break;
    				case 5:
    					mask = 78;
    					break;
    				default:
    					mask = 33;
    					break;
    			}
    			chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
    			index++;
    		} while (index < charCount);
    		// Entries are interned, so equal table strings share one instance.
    		decoded[count++] = new String(chars).intern();
    		pos += chunkLength;
    		// After a chunk, pos points at the length character for the next one, and the
    		// increment at the top of the loop steps past it.
    		if (pos < dataLength) {
    			// the next character holds the length of the following chunk
    			chunkLength = data.charAt(pos);
    			continue;
    		}
    		// When the first block's data runs out, the loop restarts on a second block with its
    		// own key; running out of the second block ends the loop.
    		if (lastBlock) {
    			break;
    		}
    		// second block uses two-character first chunk and another key
    		data = "";
    		dataLength = data.length();
    		chunkLength = '\002';
    		pos = -1;
    		xorKey = 47;
    		lastBlock = true;
    	}
    	strings = decoded;
    }
 }
