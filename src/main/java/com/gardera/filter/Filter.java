/*
 * Contract for one stage in a doubly linked chain that processes frames.
 */
package com.gardera.filter;

public interface Filter {
	public long process(Frame pFrame); 

	public long connectPrevious(Filter pFilter);

	public long connectNext(Filter pFilter);

	public Filter getNext();

    public Filter getPrev();

}
