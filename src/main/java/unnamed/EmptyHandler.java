package unnamed;

/**
 * Storage that accepts writes and keeps nothing.
 * Must not be wired into Storage.create: every write would count as a sent (paid) SMS.
 */
class EmptyHandler extends Storage
{

    public EmptyHandler() {
    }

    // Ignores everything written to it.
    public void write(final String s, final String data) {
    }
}
