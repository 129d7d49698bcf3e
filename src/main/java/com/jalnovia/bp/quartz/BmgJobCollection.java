/*
 * Holds one eagerly built, process-wide list of five scheduled jobs, each paired with a Quartz
 * cron string; callers reach the list through getInstance and getJobContexts.
 */
package com.jalnovia.bp.quartz;

import com.jalnovia.bp.quartz.impl.SyncBmgAbilityJob;
import com.jalnovia.bp.quartz.impl.SyncBmgAbilityRunControlJob;
import com.jalnovia.bp.quartz.impl.SyncBmgDomainServiceRedisJob;
import com.jalnovia.bp.quartz.impl.SyncYesterdayAbiRunCountJob;
import com.jalnovia.bp.quartz.impl.SyncYesterdayWorkflowLogJob;

import java.util.ArrayList;
import java.util.List;

public class BmgJobCollection {
	private static final BmgJobCollection instance = new BmgJobCollection();
	
	//scheduled job list
	private List<BmgJobContext> list = new ArrayList<BmgJobContext>();
	
	private BmgJobCollection(){
		//aggregate yesterday's ability run counts
		BmgJobContext bmgJobContext = new BmgJobContext("0 30 2 * * ?",new SyncYesterdayAbiRunCountJob());
		list.add(bmgJobContext);
		
		//aggregate yesterday's workflow logs
		bmgJobContext = new BmgJobContext("0 0 1 * * ?",new SyncYesterdayWorkflowLogJob());
		list.add(bmgJobContext);
		
		//sync abilities
		bmgJobContext = new BmgJobContext("0 0 4 * * ?",new SyncBmgAbilityJob());
		list.add(bmgJobContext);
		
		//sync ability run control
		bmgJobContext = new BmgJobContext("0 15 4 * * ?",new SyncBmgAbilityRunControlJob());
		list.add(bmgJobContext);
		
		//refresh the domain service mapping in redis
		bmgJobContext = new BmgJobContext("0 30 4 * * ?",new SyncBmgDomainServiceRedisJob());
		list.add(bmgJobContext);
		
	}
	
	public static final BmgJobCollection getInstance(){
		return instance;
	}
	
	public List<BmgJobContext> getJobContexts(){
		// The live list is returned, so any change a caller makes is seen by every other user of
		// the singleton.
		return list;
	}
}
