package unnamed;

/**
 * Video bitrates for a frame height, for a 16:9 frame at about 0.2 bits per pixel at 30 fps.
 */
public final class BitrateUtil {
  private BitrateUtil() {
  }

  /** Bitrate in bit/s: 2160 gives 49,766,400, 720 gives 5,529,600. */
  public static int bitrateFor(int frameHeight) {
    return (frameHeight * 16 / 9) * frameHeight * 6;
  }

  /** The same figure in the bitrate field's unit of 1024 bit/s. */
  public static int hintFor(int frameHeight) {
    return bitrateFor(frameHeight) / 1024;
  }
}
