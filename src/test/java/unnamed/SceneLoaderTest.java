package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * SceneLoader reads a scene body without an XML declaration that does not inflate as it is.
 */
public class SceneLoaderTest {

	@Test
	public void readsPlainBodyWithoutDeclaration() throws Exception {
		String xml = "<listscene><title>Plat</title></listscene>";
		assertEquals(xml, SceneLoader.readSceneText(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}
}
