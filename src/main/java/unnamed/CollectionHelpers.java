package unnamed;

import java.util.List;

public final class CollectionHelpers {

    public static <T> List<T> listOf(T[] elements) {
        return List.of(elements);
    }
}
