// Stand-in for GeckoLib's constant math value (not GeckoLib's code): a fixed number.
package software.bernie.geckolib.loading.math;

public record Constant(double value) implements MathValue {
    @Override
    public double get() {
        return this.value;
    }
}
