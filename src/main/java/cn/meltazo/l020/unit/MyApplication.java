package cn.meltazo.l020.unit;

/**
 * Plain singleton (the Application is com.meltazo.ip6.Meltazo).
 */
public class MyApplication {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Clears the data stored for the unbound host: its zone names.
     */
    public void getDeleteAll() {
        CGF.getClearName();
    }
}
