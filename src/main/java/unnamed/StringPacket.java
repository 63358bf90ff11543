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
	 * Layout is a length int, type 7, then writeUTF text; the length counts platform-default
	 * bytes, which can differ from the modified UTF-8 writeUTF uses.
	 */
	public byte[] toBytes(){
		
		ByteArrayOutputStream binaryOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(binaryOut);
		
		try{
			dataOut.writeInt(6 + this.text.getBytes().length);
			dataOut.writeInt(7);
			dataOut.writeUTF(this.text);
		}
		catch(IOException wtf){
		}
		return binaryOut.toByteArray();
	}
}
