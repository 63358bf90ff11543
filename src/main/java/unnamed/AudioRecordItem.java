/*
 * Records microphone audio into memory and plays it back, drawn as a record button, a play button
 * and a seek bar. An integer state moves between record-selected, ready, idle, recording, playing
 * and error as keys, traversal and player events arrive. tick() steps the two button sprites one
 * frame at a time toward their target frames and reports whether a repaint is needed. A recording
 * is started by startRecording and stopped and committed by toPlaybackReady; the later
 * "recordStopped" player event runs onRecordStopped, which copies the bytes into recordedData for
 * startPlayback and getBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VolumeControl;

public class AudioRecordItem extends LayoutItem implements BinaryItem, PlayerListener {
  /**
   * Maximum recording length in MMAPI media time, which is in microseconds, so 30 seconds; it is
   * both the stop time given to the player and the full span of the seek bar while recording.
   */
  private static long maxRecordTime = 30000000;

  private Player recordPlayer;
  private Player playbackPlayer;
  private RecordControl recordControl;
  private ByteArrayOutputStream recordBuffer;
  private byte[] recordedData;
  private String contentType;
  private long recordedLength;

  private Image stopButton;
  private Sprite playButton;
  private Sprite recordButton;

  private Color frameColor = null;
  private Color fillColor = null;

  /**
   * Holds one of the state constants at the end of the class; ERROR disables painting of the
   * controls and matches no key branch.
   */
  private int state = IDLE;
  /**
   * Record-button sprite frame and the frame it animates toward; tick moves it by one per call.
   */
  private int currentFrame = 4;
  private int targetFrame = 4;
  /**
   * Play-button sprite frame and its target, animated the same way as the record frame.
   */
  private int scrollPosition = 0;
  private int targetPosition = 0;
  private String label;
  private String errorText = "";

  protected AudioRecordItem(String name, String label, Style2 style) {
    super(name, style);
    this.label = label;

    try {
      Image images = Image.createImage("/playbutton.png");
      // The strip image is cut into five equal-height frames, 0 to 4; the state methods pick frame
      // 4 for the selected button and frame 0 for the other.
      playButton = new Sprite(images, images.getWidth(), images.getHeight() / 5);
      images = null;

      images = Image.createImage("/recordbutton.png");
      recordButton = new Sprite(images, images.getWidth(), images.getHeight() / 5);
      images = null;

      stopButton = Image.createImage("/stopbutton.png");
    } catch (Exception e) {
      // Any failure to load an image leaves the item in ERROR, and paintContent then draws this
      // message in place of the controls.
      errorText = e.getMessage();
      e.printStackTrace();
      state = ERROR;
    }
  }

  /**
   * Builds a fresh capture player per recording. A missing RecordControl throws MediaException,
   * which the caller turns into ERROR.
   */
  private void initPlayer() throws IOException, MediaException {
    recordPlayer = Manager.createPlayer("capture://audio");
    recordPlayer.addPlayerListener(this);
    recordPlayer.realize();

    // setup record control
    recordControl = (RecordControl) recordPlayer.getControl("RecordControl");

    // set the volume and unmute
    javax.microedition.media.control.VolumeControl vc =
      (javax.microedition.media.control.VolumeControl) recordPlayer.getControl("VolumeControl");
    if (vc != null) {
      vc.setLevel(80);
      vc.setMute(false);
    }

    if (recordControl == null) {
      throw new MediaException("No RecordControl");
    } else {
      // Recorded bytes collect in this in-memory stream; onRecordStopped copies them out and
      // resets it.
      recordBuffer = new ByteArrayOutputStream(32768);
      recordControl.setRecordStream(recordBuffer);
    }

    // setup max recording duration
    StopTimeControl stopTimeControl =
            (StopTimeControl) recordPlayer.getControl("StopTimeControl");
    if (stopTimeControl != null) {
      // Without a StopTimeControl, tick enforces the same limit by polling the media time.
      stopTimeControl.setStopTime(maxRecordTime);
    }
  }

  /**
   * Only players not yet closed are deallocated and dropped. The sprites and stop image are
   * dropped too, so drawButtons cannot run after this.
   */
  public void release() {
    if (recordPlayer != null) {
      if (recordPlayer.getState() != Player.CLOSED) {
        recordPlayer.removePlayerListener(this);
        recordPlayer.deallocate();
        recordPlayer = null;
      }
    }
    if (playbackPlayer != null) {
      if (playbackPlayer.getState() != Player.CLOSED) {
        playbackPlayer.removePlayerListener(this);
        playbackPlayer.deallocate();
        playbackPlayer = null;
      }
    }
    recordBuffer = null;
    stopButton = null;
    playButton = null;
    recordButton = null;
  }

  protected int getPreferredWidth(int h) {
    return 100000;
  }

  protected int getHeightForWidth(int w) {
    return 12 + 2 * 12;
  }

  /**
   * The first traversal from IDLE picks a button: direction 1 selects the play side, any other
   * direction selects record.
   */
  protected boolean onTraverse(int direction, int edges, int w, int[] visRect) {
    if (state == IDLE) {
      if (direction == 1) {
        toPlaybackReady();
      } else {
        toPrepareRecord();
      }
    }
    return super.onTraverse(direction, edges, w, visRect);
  }

  /**
   * Each time the item is shown it returns to IDLE with both buttons animating to frame 0.
   */
  protected void onShow() {
    toReady();
    super.onShow();
  }

  protected void paintContent(Graphics g, int w, int h) {
    if (state != ERROR) {
      try {
        // The seek bar starts at x = 80 and is w - 100 wide, leaving the left side for the two
        // buttons.
        drawSeekBar(g, 60 + 20, w - 100, h);
        drawButtons(g);
      } catch (Exception e) {
        // A paint failure is logged rather than thrown, so the rest of the screen still paints.
        Logger.log("error", "com.jallador.m2active.AudioRecordItem", 188, "Ex: " + e.getClass().getName() + " - ", e.getMessage());
      }
    } else {
      g.drawString(errorText, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  private void drawSeekBar(Graphics g, int offset, int len, int h) {
    g.setColor(frameColor.getRgb());
    g.drawLine(offset, h / 2 - 10, offset, h / 2 + 10);
    g.drawLine(offset, h / 2, offset + len, h / 2);
    g.drawLine(offset + len, h / 2 - 10, offset + len, h / 2 + 10);
    int pos = 0;
    if (state == RECORDING) {
      // The knob is 8 px wide, so the time span maps onto len - 8 pixels. For len = 200, step =
      // 30000000 / 192 = 156250, and 15 s of recording (15000000 µs) puts the knob at pos 96,
      // about halfway.
      long step = maxRecordTime / (len - 8);
      pos = (int) (recordPlayer.getMediaTime() / step);
    } else if (state == PLAYING && recordedLength > 0) {
      long step = recordedLength / (len - 8);
      pos = (int) (playbackPlayer.getMediaTime() / step);
    }
    // The knob appears only once a recording has finished and set recordedLength, so none shows
    // during the first recording.
    if (recordedLength > 0) {
      g.setColor(fillColor.getRgb());
      g.fillRoundRect(offset + pos, h / 2 - 9, 8, 18, 4, 4);
      g.setColor(frameColor.getRgb());
      g.drawRoundRect(offset + pos, h / 2 - 9, 8, 18, 4, 4);
    }
  }

  private void drawButtons(Graphics g) {
    recordButton.setPosition(0, 0);
    // The play button sits immediately right of the record button, both at the item's top edge.
    playButton.setPosition(recordButton.getWidth(), 0);
    recordButton.setFrame(currentFrame);
    playButton.setFrame(scrollPosition);

    // While recording the stop image replaces the record button, and while playing it replaces the
    // play button.
    if (state != RECORDING) {
      recordButton.paint(g);
    } else {
      g.drawImage(stopButton, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    if (state != PLAYING) {
      playButton.paint(g);
    } else {
      g.drawImage(stopButton, recordButton.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * LEFT or UP moves the selection from play to record, and RIGHT or DOWN moves it back, each only
   * from the matching state. FIRE acts on the current state. Returns true only when one of these
   * branches changed the state.
   */
  protected boolean handleKey(int key, int type) {
    boolean res = false;
    if (key != Canvas.KEY_NUM4 && type == Canvas.LEFT || key != Canvas.KEY_NUM2 && type == Canvas.UP) {
      if (state == READY) {
        toPrepareRecord();
        res = true;
      }
    } else if (key != Canvas.KEY_NUM6 && type == Canvas.RIGHT || key != Canvas.KEY_NUM8 && type == Canvas.DOWN) {
      if (state == RECORD_SELECTED) {
        toPlaybackReady();
        res = true;
      }
    }
    // FIRE starts recording or playback from the selected button, and stops either activity while
    // it runs.
    if (key != Canvas.KEY_NUM5 && type == Canvas.FIRE) {
      if (state == RECORD_SELECTED) {
        startRecording();
        res = true;
      } else if (state == RECORDING) {
        toPlaybackReady();
        res = true;
      } else if (state == PLAYING) {
        toPlaybackReady();
        res = true;
      } else if (state == READY) {
        startPlayback();
        res = true;
      }
    }
    return res;
  }

  private void toReady() {
    state = IDLE;
    targetFrame = 0;
    targetPosition = 0;
  }

  /**
   * Record target frame 4 and play target 0 mark the record button as selected.
   */
  private void toPrepareRecord() {
    state = RECORD_SELECTED;
    targetFrame = 4;
    targetPosition = 0;
  }

  /**
   * Ends any recording or playback, then selects the play button. The recorded bytes are collected
   * later, in onRecordStopped, when the player reports "recordStopped".
   */
  private void toPlaybackReady() {
    if (state == RECORDING) {
      try {
        // stop halts capture, and commit finishes writing the recording to recordBuffer.
        recordPlayer.stop();
        recordControl.commit();
      } catch (MediaException e) {
        Logger.log("error", "com.jallador.m2active.AudioRecordItem", 317, "Media exception: ", e.getMessage());
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else if (state == PLAYING && playbackPlayer != null) {
      try {
        playbackPlayer.stop();
        playbackPlayer.removePlayerListener(this);
        playbackPlayer.deallocate();
        playbackPlayer = null;
      } catch (MediaException e) {
      }
    }
    state = READY;
    targetFrame = 0;
    targetPosition = 4;
  }

  /**
   * A new capture player is built for every recording, because onRecordStopped closes the previous
   * one.
   */
  private void startRecording() {
    try {
      initPlayer();
      // The state is set before recording starts, so tick and paint treat the item as recording
      // from now on.
      state = RECORDING;
      recordControl.startRecord();
      recordPlayer.start();
    } catch (IOException ignored) {
    } catch (MediaException e) {
      // A MediaException from setup or start (for example no RecordControl) puts the item in
      // ERROR. An IOException leaves the state unchanged.
      state = ERROR;
    }
  }

  private void startPlayback() {
    // recordedData is null until a recording finishes. With no data the state stays READY.
    if (recordedData != null && recordedData.length > 0) {
      // PLAYING is set first, so that toPlaybackReady in the error paths below also releases a
      // partly built playbackPlayer.
      state = PLAYING;
      ByteArrayInputStream bais = new ByteArrayInputStream(recordedData);

      try {
        // The data is decoded with the content type that the RecordControl reported for this
        // recording.
        playbackPlayer = Manager.createPlayer(bais, this.contentType);

        playbackPlayer.addPlayerListener(this);
        playbackPlayer.realize();
        playbackPlayer.start();

        VolumeControl vc =
                (VolumeControl) playbackPlayer.getControl("VolumeControl");

        if (vc != null) {
          vc.setLevel(80);
        }

      } catch (IOException ioe) {
        Logger.log("error", "com.jallador.m2active.AudioRecordItem", 376, "IOException: ", ioe.getMessage());
        toPlaybackReady();
      } catch (MediaException me) {
        Logger.log("error", "com.jallador.m2active.AudioRecordItem", 379, "IOException: ", me.getMessage());
        toPlaybackReady();
      }
    }
  }

  private void onRecordStopped() {
    // Captures the format, the length in microseconds and a copy of the bytes before the buffer is
    // reset for the next recording.
    contentType = recordControl.getContentType();
    recordedLength = recordPlayer.getMediaTime();
    recordedData = recordBuffer.toByteArray();

    recordBuffer.reset();

    // wait until the player is no longer started
    while (recordPlayer.getState() == Player.STARTED) {
      Thread.yield();
    }

    // After close the player cannot be used again, which is why startRecording calls initPlayer
    // each time.
    recordPlayer.deallocate();
    try {
      recordPlayer.stop();
    } catch (MediaException e1) {
    }
    recordPlayer.deallocate();
    recordPlayer.close();
  }

  /**
   * Returns true while recording or playing, so the seek bar keeps updating, and while either
   * sprite is still animating. Moving from frame 0 to frame 4 takes four calls.
   */
  public boolean tick() {
    boolean res = false;
    if (state == RECORDING || state == PLAYING) {
      res = true;
    }
    // Fallback stop when the player has no StopTimeControl or its media time runs past the limit.
    if (state == RECORDING && recordPlayer.getMediaTime() > maxRecordTime) {
      toPlaybackReady();
    }
    if (currentFrame != targetFrame) {
      if (currentFrame < targetFrame) {
        currentFrame++;
      } else {
        currentFrame--;
      }
      res = true;
    }
    if (scrollPosition != targetPosition) {
      if (scrollPosition < targetPosition) {
        scrollPosition++;
      } else {
        scrollPosition--;
      }
      res = true;
    }
    return res;
  }

  public void applyStyle(Style2 style) {
    super.applyStyle(style);
    // Style keys 320 and 321 supply the seek-bar frame and fill colours; painting needs both, so
    // applyStyle must run before paintContent.
    this.frameColor = style.getColor(320);
    this.fillColor = style.getColor(321);
  }

  /**
   * A stop time reached on the record player, or end of media, returns the item to READY and
   * repaints. "recordStopped" then collects the recorded data.
   */
  public void playerUpdate(Player player, String event, Object data) {

    if (event == "stoppedAtTime" && player == recordPlayer) {
      this.toPlaybackReady();
      repaint();
    } else if (event == PlayerListener.END_OF_MEDIA && player == player) {
      this.toPlaybackReady();
      repaint();
    }

    if (event == "recordStopped") {
      this.onRecordStopped();
    }
  }

  public byte[] getBytes() {
    // Returns an empty array rather than null when nothing has been recorded.
    return recordedData != null ? recordedData : new byte[0];
  }

  public String getKey() {
    return label;
  }

  /**
   * State codes; RECORD_SELECTED, READY and IDLE also differ in the target frames their transition
   * methods set.
   */
  static final int IDLE = 2;
  static final int READY = 1;
  static final int RECORD_SELECTED = 0;
  static final int RECORDING = 4;
  static final int PLAYING = 3;
  static final int ERROR = -1;
}
