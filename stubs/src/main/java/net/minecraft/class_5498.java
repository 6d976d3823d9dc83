// Stand-in for Minecraft's Perspective (not the game's code): first person, or third person from
// behind or from the front.
package net.minecraft;

public enum class_5498 {
    field_26664(true, false), // FIRST_PERSON
    field_26665(false, false), // THIRD_PERSON_BACK
    field_26666(false, true); // THIRD_PERSON_FRONT

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    /** isFirstPerson */
    public boolean method_31034() {
        return firstPerson;
    }

    /** Stand-in name: whether the third-person camera looks at the player's face. */
    public boolean isFrontView() {
        return frontView;
    }
}
