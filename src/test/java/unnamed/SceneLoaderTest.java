package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads scenes through SceneLoader from XML bundled as resources, plain and gzip-compressed.
 */
public class SceneLoaderTest {

	/** Records the callbacks SceneLoader makes. */
	static class Recorder implements AppContext {
		Scene ready;
		String readyUrl;
		int errorCode = -1;

		public void onSceneReady(Scene scene, String url) {
			ready = scene;
			readyUrl = url;
		}

		public void sceneReady(Scene scene, String url) {
		}

		public void onLoadError(int code, String url) {
			errorCode = code;
		}
	}

	@BeforeClass
	public static void startDevice() {
		HeadlessDevice.start();
	}

	@Test
	public void loadsBundledScene() throws Exception {
		Recorder recorder = new Recorder();
		Scene scene = new SceneLoader().loadScene("/scenes/hello.xml", null, null, (byte) 0, 0, recorder, null, null,
				false);
		assertEquals(-1, recorder.errorCode);
		assertTrue(scene instanceof ListScene);
		assertTrue(recorder.ready == scene);
		assertEquals("/scenes/hello.xml", recorder.readyUrl);
	}

	@Test
	public void unsupportedSceneTypeIs604() throws Exception {
		Recorder recorder = new Recorder();
		Scene scene = new SceneLoader().loadScene("/scenes/unknown.xml", null, null, (byte) 0, 0, recorder, null, null,
				false);
		assertNull(scene);
		assertNull(recorder.ready);
		assertEquals(604, recorder.errorCode);
	}

	@Test
	public void readsGzipBody() throws Exception {
		String xml = "<?xml version=\"1.0\"?>\n<listscene><title>Gezipt</title><type>1</type></listscene>\n";
		assertEquals(xml, SceneLoader.readSceneText(new ByteArrayInputStream(gzip(xml))));
	}

	@Test
	public void readsPlainBodyWithoutDeclaration() throws Exception {
		String xml = "<listscene><title>Plat</title></listscene>";
		assertEquals(xml, SceneLoader.readSceneText(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void cachedGzipSceneIsParsed() throws Exception {
		String xml = "<listscene><title>Uit de cache</title><type>0</type></listscene>";
		HttpResponse2 response = new HttpResponse2();
		response.body = gzip(xml);
		CacheManager.getInstance().put("/cached/scene.xml", response, response.body.length, null);
		try {
			Recorder recorder = new Recorder();
			Scene scene = new SceneLoader().loadScene("/cached/scene.xml", null, null, (byte) 0, 0, recorder, null,
					null, false);
			assertTrue(scene instanceof ListScene);
			assertEquals(-1, recorder.errorCode);
		} finally {
			CacheManager.getInstance().invalidate("/cached/scene.xml");
		}
	}

	private static byte[] gzip(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return bytes.toByteArray();
	}
}
