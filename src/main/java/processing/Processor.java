package processing;

// What a kind-12 helper processes with.
public interface Processor {
}
