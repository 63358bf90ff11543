package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Decodes a payload made of a UTF url, a frame count and the image bytes, then caches the result
 * under the url.
 */
class FlowImageTask extends Task {
  byte[] data;

  /**
   * The array is kept as given and read later, when the scheduler runs execute.
   */
  public FlowImageTask(byte[] data) {
    this.data = data;
  }

  public void execute() {
    try {
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      DataInputStream dataIn = new DataInputStream(in);

      String url = dataIn.readUTF();
      int frames = dataIn.readInt();
      // For example, url "ab" gives a header of 2 + 2 + 4 = 8 bytes, and the image starts at
      // offset 8.
      int headerLength = data.length - in.available();
      // url is a UTF string: a two-byte length followed by its modified UTF-8 bytes.
      // frames is an integer that uses four bytes
      Image img = Image.createImage(data, headerLength, data.length - headerLength);
      // A single frame is cached as a plain Image, several frames as a Sprite.
      if (frames == 1) {
        Cleaner.getCacheListener().imageLoaded(img, url);
      } else {
        // Frames are stacked vertically. A 64-pixel-tall image with 4 frames gives 16-pixel
        // frames, and any remainder rows are never shown.
        int height = img.getHeight() / frames;
        Sprite sprite = new Sprite(img, img.getWidth(), height);
        Cleaner.getCacheListener().spriteLoaded(sprite, url);
      }
    } catch (IOException e) {
    }
  }
}
