package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jallador.m2active.M2Active;

/**
 * The Bluetooth scan for members nearby, on bluecove's emulated stack with the devices of
 * stubs/data/bluecove.emulator.properties around the phone and the gateway's bluetooth service
 * knowing the members of stubs/data/bluetooth-members.tsv.
 */
public class BluetoothScanTest {

	@BeforeClass
	public static void start() throws Exception {
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void listsTheMembersNearbyAndOpensOne() throws Exception {
		AppRunner.open("bluetooth.xml");
		AppRunner.waitForText("Scan voltooid");

		// Anna's phone and Bram's handheld; not the phone without a member, nor Henk's headset
		Vector found = scanTarget().items;
		assertEquals(6, found.size());
		LinkItem anna = (LinkItem) found.elementAt(1);
		assertEquals("Anna", anna.toString());
		assertEquals("Open", anna.getCommand().getLabel());
		assertEquals("Bram", found.elementAt(4).toString());

		AppRunner.onEventThread(() -> M2Active.getCurrentScene(M2Active.getInstance()).commandAction(anna.getCommand(), null));
		AppRunner.waitForScene(MixScene.class, "profile?member=anna");
	}

	@Test
	public void aGatewayThatRefusesTheServiceGivesTheServerError() throws Exception {
		gateway.Service bluetooth = AppRunner.refuse("bluetooth");
		try {
			AppRunner.open("bluetooth.xml");
			AppRunner.waitForText("Fout met server verbinding");
		} finally {
			gateway.Gateway.register("bluetooth", bluetooth);
		}
	}

	@Test
	public void theOwnAddressGoesWithEachRequest() throws Exception {
		Hashtable fields = new Hashtable();
		fields.put("q", "x");
		AppRunner.onEventThread(() -> M2Active.getInstance().openScene("http://gateway/bdaddr", null, fields, (byte) 1, false, null));
		AppRunner.waitForScene(MixScene.class, "bdaddr");
		File[] posts = AppRunner.data.listFiles((dir, name) -> name.startsWith("post-") && name.endsWith(".properties"));
		Properties post = new Properties();
		post.load(new FileInputStream(posts[posts.length - 1]));
		assertEquals(LocalDevice.getLocalDevice().getBluetoothAddress(), post.getProperty("header.x-m2active-bdaddr"));
	}

	private static ChatFlow scanTarget() {
		MixScene scene = (MixScene) M2Active.getCurrentScene(M2Active.getInstance());
		return scene.lastContainer.getModel();
	}
}
