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
		
		ByteArrayOutputStream binaryOut = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(body);
		
		try{
			dataOut.writeInt(7);
			dataOut.writeUTF(this.text);
			new DataOutputStream(binaryOut).writeInt(body.size());
			binaryOut.write(body.toByteArray());
		}
		catch(IOException wtf){
		}
		return binaryOut.toByteArray();
	}
}
