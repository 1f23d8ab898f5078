/*
 * Describes an inclusive span of sols with a step, whether the unknown sol is used, and display
 * labels for the unit. The range is empty when start is greater than end. contains checks only the
 * bounds.
 */
package jpl.mipl.mars.viewer.api;

/**
 * The inclusive range of sols (or days of year) a finder covers, with the step between them and
 * whether the unknown sol (-1) is used. The labels name the unit, e.g. "Sol" or "DOY".
 */
public class SolRange
{
	protected int _start;
	protected int _end;
	protected int _step;
	protected boolean _unknownUsed;
	protected String _name;
	protected String _shortName;
	protected String _description;

	public SolRange(int start, int end, int step, boolean unknownUsed)
	{
		// Labels all three names "Sol".
		this(start, end, step, unknownUsed, "Sol", "Sol", "Sol");
	}

	public SolRange(int start, int end, int step, boolean unknownUsed, String name,
			String shortName, String description)
	{
		_start = start;
		_end = end;
		_step = step;
		_unknownUsed = unknownUsed;
		_name = name;
		_shortName = shortName;
		_description = description;
	}

	public int getStart()
	{
		return _start;
	}

	public int getEnd()
	{
		return _end;
	}

	public int getStep()
	{
		return _step;
	}

	public boolean isUnknownUsed()
	{
		return _unknownUsed;
	}

	/**
	 * @return true when the range holds at least one sol
	 */
	public boolean isRangeDefined()
	{
		// For example, start 10 and end 9 is empty, while start 10 and end 10 holds one sol.
		return _start <= _end;
	}

	/**
	 * @return true when sol lies between start and end, both inclusive
	 */
	public boolean contains(int sol)
	{
		// Ignores step and the unknown flag: with start 0, end 100 and step 5, contains(3) is
		// true, and contains(-1) is false.
		return sol >= _start && sol <= _end;
	}

	public String getName()
	{
		return _name;
	}

	public String getShortName()
	{
		return _shortName;
	}

	public String getDescription()
	{
		return _description;
	}
}
