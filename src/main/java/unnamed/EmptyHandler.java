package unnamed;

/**
 * Storage that accepts writes and keeps nothing.
 */
class EmptyHandler extends Storage
{

    public EmptyHandler() {
    }

    // Ignores everything written to it.
    public void write(final String s, final String data) {
    }
}
