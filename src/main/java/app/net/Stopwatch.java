package app.net;

/**
 * The stopwatch class.
 *
 */
public class Stopwatch {
    public long startTime = 0;
    public long stopTime = 0;
    public boolean running = false;

    /**
     * Instantiates a new stopwatch.
     */
    public Stopwatch() {

    }

    /**
     * Gets the elapsed seconds.
     *
     * @return the elapsed seconds
     */
    public long getElapsedSeconds() {
        // While running, the time is measured up to now; after stop, it is measured up to
        // stopTime. Both use wall-clock time, and integer division truncates, so 1999 ms gives 1.
        // Before start the result is 0.
        if(running){
            return((System.currentTimeMillis() - startTime)/1000);
        }
        else{
            return((this.stopTime - this.startTime)/1000);
        }
    }

    /**
     * Start.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Stop.
     */
    public void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }
}
