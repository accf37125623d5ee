/*
 * Builds a backing store with one value per primitive array and a nested view described by
 * "D[[I]S][B]", then checks that every bracketed level reads its own values: [1.5, [[7], "s"],
 * [true]].
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArrayBackedPrimitiveListImplTest {

  @Test
  public void eachNestedListReadsItsOwnRow() {
    ArrayBackedPrimitiveList list = ArrayBackedPrimitiveList.PrimitiveListFactory.create(
        ArrayBackedPrimitiveList.BackingStoreFactory.create( new double[]{ 1.5 }, new boolean[]{ true }, new String[]{ "s" }, new int[]{ 7 } ) );

    list.createView( ArrayBackedPrimitiveList.IndexFactory.createIndex( "D[[I]S][B]".toCharArray() ), null );

    assertEquals( asList( 1.5, asList( asList( 7 ), "s" ), asList( true ) ), list.toList() );
  }
}
