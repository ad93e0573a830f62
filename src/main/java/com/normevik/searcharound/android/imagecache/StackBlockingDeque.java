/*
 * An unbounded deque of Runnables where adding a task that is already queued moves it to the head,
 * so remove takes it next.
 */
package com.normevik.searcharound.android.imagecache;

import java.util.concurrent.LinkedBlockingDeque;

public class StackBlockingDeque extends LinkedBlockingDeque<Runnable> 
{
	private static final long serialVersionUID = 1635542918696298694L;




	@Override
	public boolean offer(Runnable element) 
	{




		// Routes through add so both entry points get the reordering.
		return add(element);




	}




	@Override
	public Runnable remove() 
	{




		return super.removeFirst();




	}




	/**
	 * Appends a new element; an element already queued is moved to the front.
	 */
	@Override
	public boolean add(Runnable elem) 
	{




		boolean r;




		// Duplicates are found through equals.
		if (contains(elem)) 
			{
			remove(elem);
			r = offerFirst(elem);
			}
		else
			{
			r = super.add(elem);
			}




		return r;




	}




}
