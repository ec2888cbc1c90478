package com.torberex.gma.core.android;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that the filter matches.
 */
public class FilteredIterator<T> implements Iterator<T>
{
  public interface Filter
  {
    boolean matches(Object element);
  }

  private final Iterator<?> mIterator;
  private final Filter      mFilter;
  private T                 mNext;
  private boolean           mHasNext;

  public FilteredIterator(Iterator<?> iterator, Filter filter)
  {
    mIterator = iterator;
    mFilter = filter;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean hasNext()
  {
    while (!mHasNext && mIterator.hasNext())
    {
      Object element = mIterator.next();
      if (mFilter.matches(element))
      {
        mNext = (T) element;
        mHasNext = true;
      }
    }
    return mHasNext;
  }

  @Override
  public T next()
  {
    if (!hasNext())
    {
      throw new NoSuchElementException();
    }
    mHasNext = false;
    return mNext;
  }
}
