package com.common.commonInterface.task;

import java.util.ArrayList;

/**
 * 抽奖记录列表
 */
public class RafflesList extends ArrayList<Raffles>
{
	    }
