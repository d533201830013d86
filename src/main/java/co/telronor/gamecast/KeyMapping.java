/*
 * Gives each controller key a fixed integer code, which getValue() returns.
 */
package co.telronor.gamecast;

public enum KeyMapping {
    PLAY(13),
    HOME(27),
    LEFT(37),
    UP(38),
    RIGHT(39),
    DOWN(40),
    A(65),
    B(83);

    private final int id;
    private KeyMapping(int id) {
        this.id = id;
    }

    public int getValue() { return id; }
}
