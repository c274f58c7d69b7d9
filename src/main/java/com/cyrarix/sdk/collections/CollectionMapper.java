package com.cyrarix.sdk.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps each element of a list into a new list, keeping the order.
 */
public abstract class CollectionMapper {

    public static <I, O> List<O> map(List<I> input, Mapper<I, O> mapper) {
        List<O> output = new ArrayList<>(input.size());
        for (I item : input) {
            output.add(mapper.map(item));
        }
        return output;
    }

    public interface Mapper<I, O> {
        O map(I input);
    }
}
