package registry;

/**
 * A pending hand-over of service data: the register manager that receives it, the device it came
 * for and the service role (token) it was registered under.
 */
public final class RegisterRequest {
    public Object manager;
    public Object device;
    public int token;
}
