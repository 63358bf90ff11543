package unnamed;

public interface Animatable {

	public String getKey();
    public byte[] getBytes();
	
}
