package unnamed;

public interface SelectListener {

    void onDrag(int x, int y);

    void onPress(int x, int y);

    void onRelease(int x, int y);

    void onKey(int keyCode);
}
