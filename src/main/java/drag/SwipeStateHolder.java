package drag;

public interface SwipeStateHolder {
    /**
     * @return true while the settle animation has further frames to run
     */
    boolean continueSettling();
}
