package com.telsario.tct.interfaces;

import com.telsario.tct.dataObjects.IssueCategory;

import java.util.Comparator;

/**
 * Alphabetical by name. String.compareTo is case-sensitive, so uppercase initials sort before
 * lowercase ones.
 */
public class IssuesComparator implements Comparator<IssueCategory>
{
    @Override
    public int compare(IssueCategory lhs, IssueCategory rhs)
    {
        return lhs.getName().compareTo(rhs.getName());
    }
}
