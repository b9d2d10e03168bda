// Stand-in for Minecraft 1.21.11's MutableComponent: plain text that can be appended to.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    public MutableComponent append(Component other) {
        text.append(other.getString());
        return this;
    }

    @Override
    public String getString() { return text.toString(); }

    @Override
    public String toString() { return getString(); }
}
