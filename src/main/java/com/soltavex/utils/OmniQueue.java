package com.soltavex.utils;

/*
 * Basic Queue Container
 */
public class OmniQueue {
    final static int DEFAULT_SIZE = 10;
	/**
	 * Live elements occupy [0, count); slots from count up to size are null.
	 */
	protected Object[] elements; //array of objects
	protected int size;  //allocated size of the queue
	protected int count; //number of new objects added
	final static String TAG = "OmniQueue";
	
	//Queue constructor
	public OmniQueue() {
		this(DEFAULT_SIZE);
	}
	public OmniQueue(int s) {
		size = s;
		//allocate a new array
		elements = new Object[size];
		count = 0; //initially empty
	}
	public void clear() {
		int i;
		//set the objects to null
		for(i=0;i<count;i++)
			elements[i]=null;
		//reset the count
		count = 0;
	}
	//I-component put an object on the queue
	public Object push(Object o) {
		int i;
		// When full, capacity doubles and existing elements are copied: 10 becomes 20, then 40.
		// push always returns null.
		if(size == count) {  //are we full yet?
			Object[] oldElements = elements;

			//allocate new queue and copy the elements
			size<<=1;
			elements = new Object[size];
			for(i=0;i<count;i++) {
				elements[i]=oldElements[i];
			}
		}
		elements[count++]=o;
		return null;
	}
	
	public void remove(Object obj) {
		
		for ( int i = 0 ; i < count ; i ++  ) {
			// Only the first equal element is removed. equals is called on the stored element.
			if ( elements[i].equals(obj)) {
				remove(i);	
				break;
			}
		}		
	}
	
	// This function removes a given index from the queue 
	private void remove(int pos) {	
		// Shifts later elements down one place, so pop costs time in proportion to count.
		// Positions at or past count are ignored.
		if ( pos < count) {
			for (int i = pos ; i < count-1 ; i++)
				elements[i] = elements[i+1];
			count--;
			elements[count] = null;		
		}
	}

	//II-component is the queue is empty
	public boolean isEmpty() {
		Logger.log(TAG, "isEmpty - " + count);
	    return count == 0;
	}
	
	public int getSize() {		
		return size;
	}

	public int getCount() {
		return count;
	}
	
	//III-component returns the first object on the queue
	//removing it in the process
	public Object pop() {
		Logger.log(TAG, "pop");
		//begin by examing the queue to verify there's at least one element
		Object element = top();
		// On an empty queue top() gives null and remove(0) does nothing.
		remove(0);
		return element;
	}
	public Object top() {
		Object element = null;
		
		//begin by examing the queue to verify there's at least one element
		if(count != 0) {
			element = elements[0];
		}
		return element;
	}
	
	public Object find(Object object) {
		Object element = null;
		
		for ( int i = 0 ; i < count ; i++ ) {
			if ( elements[i].equals(object)) {
				element = elements[i];		
				break;
			}
		}	
		return element;		
	}
	
	public Object get(int index) {		
		// Not checked against count. A position past the last element returns null until size is
		// reached.
		return elements[index];		
	}
}
