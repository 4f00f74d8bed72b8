package app.image.pipeline;

/** A callback of the image pipeline that supplies a value when asked. */
public interface ItemCallback {
    Object getValue();
}
