/*
 * Stand-in for the gateway's "image" service (media and smiley pictures; the real one is not part
 * of this project nor rebuilt; a small working replacement). Wire format, as the client's
 * FlowImageLoader and FlowImageTask write and read it (package unnamed):
 *  client: writeUTF of the user key once the connection is open, then one writeUTF per image key
 *    (FlowImageLoader.java:69-111; the keys are the media:... and smile:... keys Cleaner.java:78-80
 *    hands to it)
 *  service: per image int n + n bytes: writeUTF of the key as asked, int frame count, image bytes
 *    (FlowImageLoader.java:139-167, FlowImageTask.java:21-45; more than one frame = frames stacked
 *    vertically, shown as an animation).
 * media:<path> is the file <path> in the content folder, smile:<code> the file smilies/<code>.png
 * there. The frame count is the number in a file named as the image plus ".frames", else 1. An
 * image that is not there gets no answer (logged).
 */
package gateway;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ImageService implements Service {
    private final File content;

    public ImageService(File content) {
        this.content = content;
    }

    public void serve(Channel channel) throws IOException {
        DataInputStream in = new DataInputStream(channel.in());
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(channel.out(), Channel.MAX_FRAME));
        try {
            Gateway.log(channel.peer() + ": image service for key " + in.readUTF());
            while (true) {
                String key = in.readUTF();
                File file = file(key);
                if (file == null) {
                    Gateway.log(channel.peer() + ": no image for '" + key + "'");
                    continue;
                }
                File count = new File(file.getPath() + ".frames");
                int frames = count.isFile()
                        ? Integer.parseInt(new String(Files.readAllBytes(count.toPath()), StandardCharsets.UTF_8).trim()) : 1;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream reply = new DataOutputStream(body);
                reply.writeUTF(key);
                reply.writeInt(frames);
                reply.write(Files.readAllBytes(file.toPath()));
                out.writeInt(body.size());
                body.writeTo(out);
                out.flush();
                Gateway.log(channel.peer() + ": image '" + key + "' " + file.length() + " bytes, " + frames + " frame(s)");
            }
        } catch (EOFException e) {
            // the client closed the connection
        }
    }

    /** The content file for a media: or smile: key, or null when there is none inside the folder. */
    File file(String key) throws IOException {
        String path;
        if (key.startsWith("media:")) path = key.substring(6);
        else if (key.startsWith("smile:")) path = "smilies/" + key.substring(6) + ".png";
        else return null;
        File file = new File(content, path);
        boolean inside = file.getCanonicalPath().startsWith(content.getCanonicalPath() + File.separator);
        return inside && file.isFile() ? file : null;
    }
}
