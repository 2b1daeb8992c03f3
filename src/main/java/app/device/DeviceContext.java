package app.device;

// What the caller hands kind 0 as its context.
public interface DeviceContext {
}
