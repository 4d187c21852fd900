package interfaces;

/** Hears the schedule list switching its list type. */
public interface OnListTypeSwitchListener {
    void onListTypeSwitch(int type);
}
