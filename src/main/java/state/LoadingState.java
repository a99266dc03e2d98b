package state;

/**
 * Whether the home screen is waiting for the account check to finish.
 */
public class LoadingState {

    public static final LoadingState instance = new LoadingState();

    private volatile boolean loading;

    private LoadingState() {
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
