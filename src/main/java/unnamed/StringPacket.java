package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringPacket extends BinaryMessage{
	
	String text;
	
	public StringPacket(String text){
		this.text = text;
	}
	
	/**
	 * Layout is a length int, type 7, then writeUTF text; the length counts the bytes after it
	 * as writeUTF writes them (modified UTF-8).
	 */
	public byte[] toBytes(){
		
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(body);
		
		try{
			dataOut.writeInt(7);
			dataOut.writeUTF(this.text);
			return lengthPrefixed(body);
		}
		catch(IOException wtf){
		}
		return new byte[0];
	}
}
