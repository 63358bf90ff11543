package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.emu.DeviceManagerService;

import com.jallador.m2active.M2Active;

/**
 * The Bluetooth scan for members nearby, on bluecove's emulated stack with the devices of
 * stubs/data/bluecove.emulator.properties around the phone and the gateway's bluetooth service
 * knowing the members of stubs/data/bluetooth-members.tsv.
 */
public class BluetoothScanTest {

	/**
	 * Runs once for the class: every test starts from the boot scene the program shows after its
	 * start.
	 */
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
		// Six items for the two members in reach, with their names at index 1 and 4.
		assertEquals(6, found.size());
		LinkItem anna = (LinkItem) found.elementAt(1);
		assertEquals("Anna", anna.toString());
		assertEquals("Open", anna.getCommand().getLabel());
		assertEquals("Bram", found.elementAt(4).toString());

		// another screen over the scan (a call, say) and back: the item scans again, and that scan ends too
		Display display = Display.getDisplay(M2Active.getInstance());
		Form call = new Form("Oproep");
		AppRunner.onEventThread(() -> display.setCurrent(call));
		AppRunner.waitFor(() -> display.getCurrent() == call, "the other screen");
		AppRunner.onEventThread(() -> display.setCurrent(SceneCanvas.instance));
		// found is still the first scan's vector, so the second scan's six items are added to it
		// and make 12.
		AppRunner.waitFor(() -> found.size() == 12, "the second scan's members");
		// The gateway's "bluetooth" request disappears only once a scan has ended.
		AppRunner.waitFor(() -> NetworkInfo.getRequestsByName(NetworkInfo.getInstance()).get("bluetooth") == null,
				"the second scan ended");

		// Runs the item's command on the event thread, as a key press would.
		AppRunner.onEventThread(() -> M2Active.getCurrentScene(M2Active.getInstance()).commandAction(anna.getCommand(), null));
		AppRunner.waitForScene(MixScene.class, "profile?member=anna");
	}

	@Test
	public void aScanWithoutMembersReleasesTheServiceAndLeavingAScanEndsIt() throws Exception {
		// Takes the members out of reach; the finally brings them back so later tests find them
		// again.
		members(false);
		try {
			// Twice, so the second scan shows that the first one gave the service back.
			for (int i = 0; i < 2; i++) {
				AppRunner.open("bluetooth.xml");
				AppRunner.waitForText("Helaas geen Hyvers");
				AppRunner.waitFor(() -> NetworkInfo.getRequestsByName(NetworkInfo.getInstance()).get("bluetooth") == null,
						"the bluetooth service released");
			}
		} finally {
			members(true);
		}
		AppRunner.open("bluetooth.xml");
		AppRunner.waitForText("Scannen naar");
		AppRunner.open("boot.xml"); // mid-scan: the inquiry is cancelled, so the next one can start
		AppRunner.open("bluetooth.xml");
		AppRunner.waitForText("Scan voltooid");
	}

	@Test
	public void aGatewayThatRefusesTheServiceGivesTheServerError() throws Exception {
		// refuse hands back the registered service, which the finally registers again for the
		// tests after this one.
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
		// The post header carries the phone's own Bluetooth address.
		assertEquals(LocalDevice.getLocalDevice().getBluetoothAddress(), post.getProperty("header.x-m2active-bdaddr"));
	}

	/** Anna's and Bram's devices come into (true) or go out of (false) the phone's reach. */
	private static void members(boolean near) throws Exception {
		// getService is not public, so reflection reaches the emulator's device manager.
		java.lang.reflect.Method service = Class.forName("com.intel.bluetooth.EmulatorHelper").getDeclaredMethod("getService");
		service.setAccessible(true);
		DeviceManagerService air = (DeviceManagerService) service.invoke(null);
		// GIAC makes the device show up in a general inquiry, and NOT_DISCOVERABLE keeps it out of
		// the scan.
		air.setLocalDeviceDiscoverable(0x0012F3A10001L, near ? DiscoveryAgent.GIAC : DiscoveryAgent.NOT_DISCOVERABLE);
		air.setLocalDeviceDiscoverable(0x0012F3A10002L, near ? DiscoveryAgent.GIAC : DiscoveryAgent.NOT_DISCOVERABLE);
	}

	/**
	 * The scan's items are the model of the last container on the current scene.
	 */
	private static ChatFlow scanTarget() {
		MixScene scene = (MixScene) M2Active.getCurrentScene(M2Active.getInstance());
		return scene.lastContainer.getModel();
	}
}
