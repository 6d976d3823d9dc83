// Stand-in for GeckoLib's DataTicket (not GeckoLib's code): a typed key for extra animation data.
// Equal when id and type are equal.
package software.bernie.geckolib.constant.dataticket;

import java.util.Objects;

public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() {
        return this.id;
    }

    public Class<? extends D> objectType() {
        return this.objectType;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof DataTicket<?> other
                && this.id.equals(other.id) && Objects.equals(this.objectType, other.objectType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.objectType);
    }

    @Override
    public String toString() {
        return "DataTicket{" + this.id + "}";
    }
}
