/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.condition;

public interface ICondition
{
	ICondition and(ICondition other, ICondition... others);

	ICondition or(ICondition other, ICondition... others);

	ICondition invert();

	ICondition xor(ICondition condition);
}
