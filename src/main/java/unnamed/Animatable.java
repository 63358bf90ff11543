package unnamed;

public interface Animatable {

	public String getName();
    public byte[] getData();
	
}
