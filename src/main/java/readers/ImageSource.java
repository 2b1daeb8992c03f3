package readers;

// The queue a kind-20 helper reads its images from.
public interface ImageSource extends imaging.ImageQueue {
}
