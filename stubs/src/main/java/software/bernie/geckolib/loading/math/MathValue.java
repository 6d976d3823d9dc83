// Stand-in for GeckoLib's MathValue (not GeckoLib's code): a keyframe value that yields a number.
package software.bernie.geckolib.loading.math;

public interface MathValue {
    double get();
}
