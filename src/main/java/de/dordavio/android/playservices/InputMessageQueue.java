package de.dordavio.android.playservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.dordavio.obvoto.application.MessagePool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Responsible for (as)synchronous deserialization of information received from
 * the network and then informing some kind of receiver.
 */
public class InputMessageQueue<T> {
	/**
	 * Each line read from this reader must hold exactly one JSON message.
	 */
	private BufferedReader breader;
	private Class<?> messageClazz;

	private IMessageReceiver<T> listener;
	
	private ChunkedByteArrayInputStream stream;
	private Gson gson;
	
	/**
	 * Create the queue and start the thread for reading incoming data
	 */
	public InputMessageQueue(IMessageReceiver<T> pListener, MessagePool<T> messagePool){
		// The pool's class is used as the target type, so instances come from the pool rather than
		// plain construction.
		this.messageClazz = messagePool.getPoolClass();
		this.listener = pListener;

		// json deserialize the data we received
		GsonBuilder gsonBuilder = new GsonBuilder();
		// The pool acts as the Gson instance creator, so decoded messages may be recycled objects.
		gsonBuilder.registerTypeAdapter(messageClazz, messagePool);
		gson = gsonBuilder.create();
		
		// stream of chunked data that ends when we reach the end() function.
		stream = new ChunkedByteArrayInputStream();
		
		// read data from this stream as lines in UTF-8 format
		InputStreamReader inputReader;
		try {
			// UTF-8 is always supported, so the fallback to the platform charset is not expected
			// to run.
			inputReader = new InputStreamReader(stream, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			inputReader = new InputStreamReader(stream);
		}
		breader =  new BufferedReader(inputReader);
		
		// start thread for reading and deserializing the input
		Thread readingThread = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// read all data, until the stream ends
				try {
					String line = null;
					while(true){
						// fetch one line from the incoming queue, as long as there is data
						line = breader.readLine();
						
						// no more lines? we are done here
						if(line == null){
							// A null line happens only after end has been called and all the data
							// has been read.
							break;
						}
						
						// deserialize the incoming data from a JSON string to some object
						T message = (T) gson.fromJson(line, messageClazz);

						// notify the application about this message
						listener.onMessage(message);
					}
				} catch (JsonSyntaxException | IOException e) {
					// A single malformed line ends the whole queue; later lines are never read.
					e.printStackTrace();
				}
				
				// inform the listener that no more messages will arrive
				listener.onClose();
			}
		};
		// The reader thread starts in the constructor, so onMessage can be called before the
		// constructor returns to its caller.
		readingThread.start();
	}
	
	public void append(byte[] data){
		// Chunks may split a line or a UTF-8 character; the reader joins them back together.
		stream.append(data);
	}

	/**
	 * Inform the stream that no more data will follow, after all the waiting stuff is cleared out
	 */
	public void end(){
		// Data appended after this point is dropped.
		stream.end();
	}
}
