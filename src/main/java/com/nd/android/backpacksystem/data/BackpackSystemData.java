/*
 * Keeps the backpack's shared in-memory state in a single enum instance: item-type properties
 * keyed by type id, owned items keyed by item id, and received items keyed by their string key.
 * Callers fill the maps through the append and add methods and read filtered, sorted lists back.
 * getMyItemList depends on properties being loaded first, because it hides any item whose type has
 * no property. The three maps are concurrent, while the graduate flag and the difference interface
 * are plain fields that clearData leaves untouched.
 */
package com.nd.android.backpacksystem.data;

import com.nd.android.backpacksystem.interfaces.DefaultImpl;
import com.nd.android.backpacksystem.interfaces.InterfaceForDifference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 单例类，用于存储背包系统中的所有数据
 */
public enum BackpackSystemData
{
	/**
	 * An enum with one constant gives one instance per JVM, created on first access; all state
	 * below is shared through INSTANCE.
	 */
	INSTANCE;
	
	/**
	 * 物品的具体属性
	 */
	private ConcurrentMap<Long, BaseItemProperty> mItemProperty = new ConcurrentHashMap<>();

	/**
	 * 背包中的物品
	 */
	private ConcurrentMap<Long, MyItems> mMyItems = new ConcurrentHashMap<>();
	
	/**
	 * 收到的物品
	 */
	private ConcurrentMap<String, ReceiveItems> mReceiveItems = new ConcurrentHashMap<>();
	
	/**
	 * 标识用户是否已经毕业，默认是true
	 */
	private boolean mHasGraduate = true;
	
	/**
	 * 区分不同实现的接口
	 */
	private InterfaceForDifference mForDifference;
	
	/**
	 * 像mMyItems中追加物品
	 * 
	 * @param newItems
	 *            新的物品
	 */
	public void appendMyItems(List<MyItems> newItems)
	{
		for (MyItems item : newItems)
		{
			// Items are keyed by item id, so an id already present replaces the stored item;
			// within one list the last duplicate wins.
			mMyItems.put(item.getItemId(), item);
		}
	}
	
	/**
	 * 获取背包中所有的物品<br>
	 * 如果背包中物品的，{@code itemtype}在mItemProperty存在，而且没有过期的话，才添加到list中
	 * 
	 * @return 背包中所有的物品
	 */
	public List<MyItems> getMyItemList()
	{
		List<MyItems> list = new ArrayList<>();
		Set<Entry<Long, MyItems>> set = mMyItems.entrySet();
		Iterator<Entry<Long, MyItems>> it = set.iterator();
		while (it.hasNext())
		{
			Entry<Long, MyItems> entry = it.next();
			MyItems item = entry.getValue();
			// Both filters apply: an item whose type has no loaded property is hidden even if it
			// has not expired, so properties must be added before this list is useful.
			if (getItemProperty(item.getItemTypeId()) != null && !item.hasExpire())
			{
				list.add(item);
			}
		}
		// MyItems.compareTo orders by item id from highest to lowest, so ids 5, 9, 7 come back as
		// 9, 7, 5.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 通过id返回物品
	 * 
	 * @param itemId
	 *            物品id
	 * @return id对应的物品
	 */
	public MyItems getMyItem(long itemId)
	{
		return mMyItems.get(itemId);
	}
	
	/**
	 * 根据物品类型返回物品相应的属性
	 * 
	 * @param type
	 *            物品类型id
	 * @return 物品的属性
	 */
	public BaseItemProperty getItemProperty(long type)
	{
		return mItemProperty.get(type);
	}
	
	/**
	 * 根据物品类型，判断物品类型是否已经存在
	 * 
	 * @param type
	 *            物品类型
	 * @return boolean
	 */
	public boolean hasItemProperty(long type)
	{
		return mItemProperty.get(type) != null;
	}
	
	/**
	 * 返回收到的物品
	 * 
	 * @param itemType
	 *            物品类型
	 * @return 物品的属性
	 */
	public ReceiveItems getReceiveItem(long itemType)
	{
		// Entries are stored under ReceiveItems.getKey(), so this finds one only when that key
		// equals the decimal text of the type; for example, type 30001 looks up "30001".
		return mReceiveItems.isEmpty() ? null : mReceiveItems.get(String.valueOf(itemType));
	}
	
	/**
	 * 像mItemProperty集合中追加物品的属性
	 * 
	 * @param itemProperty
	 *            物品的属性
	 */
	public void addItemProperty(List<BaseItemProperty> itemProperty)
	{
		for (BaseItemProperty item : itemProperty)
		{
			// Properties are keyed by type id, so loading a type that is already present replaces
			// it.
			mItemProperty.put(item.getItemTypeId(), item);
		}
	}
	
	/**
	 * 返回背包中物品的个数
	 * 
	 * @return 背包中物品的个数
	 */
	public int getMyItemSize()
	{
		// Counts every stored item, including expired ones and those without a property, so it can
		// exceed getMyItemList().size().
		return mMyItems.size();
	}
	
	/**
	 * 返回收到的物品的个数
	 * 
	 * @return 收到的物品的个数
	 */
	public int getReceiveItemSize()
	{
		return mReceiveItems.size();
	}
	
	/**
	 * 像mReceiveItems中追加物品
	 * 
	 * @param items
	 *            新收到的物品的集合
	 */
	public void appendReceiveItems(List<ReceiveItems> items)
	{
		for (ReceiveItems item : items)
		{
			mReceiveItems.put(item.getKey(), item);
		}
	}
	
	/**
	 * 像mReceiveItems中追加物品
	 * 
	 * @param item
	 *            新收到的物品
	 */
	public void appendReceiveItem(ReceiveItems item)
	{
		mReceiveItems.put(item.getKey(), item);
	}
	
	/**
	 * 返回收到所有的物品
	 * 
	 * @return 收到所有的物品
	 */
	public List<ReceiveItems> getReceiveItemList()
	{
		List<ReceiveItems> list = new ArrayList<>();
		Set<Entry<String, ReceiveItems>> set = mReceiveItems.entrySet();
		Iterator<Entry<String, ReceiveItems>> it = set.iterator();
		while (it.hasNext())
		{
			Entry<String, ReceiveItems> entry = it.next();
			list.add(entry.getValue());
		}
		// The order comes from ReceiveItems' own compareTo.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 清空所有数据
	 */
	public void clearData()
	{
		mItemProperty.clear();
		mReceiveItems.clear();
		// Only the maps are emptied; the graduate flag and the difference interface keep their
		// values.
		mMyItems.clear();
	}
	
	/**
	 * 根据传输的id修改物品数量
	 * 
	 * @param itemId
	 *            该物品的id
	 * @param amount
	 *            物品数量
	 */
	public void updateItemCount(long itemId, int amount)
	{
		MyItems item = getMyItem(itemId);
		if (item != null)
		{
			// A negative amount is clamped, so -2 stores 0; an unknown id is ignored without
			// notice.
			if (amount < 0)
			{
				item.setAmount(0);
			}
			else
			{
				item.setAmount(amount);
			}
		}
	}

	/**
	 * 根据传输的ItemType修改物品数量
	 * 
	 * @param itemType
	 *            该物品的itemType
	 * @param amount
	 *            物品数量
	 */
	public void updateItemCountByType(long itemType, int amount)
	{
		Set<Entry<Long, MyItems>> set = mMyItems.entrySet();
		Iterator<Entry<Long, MyItems>> it = set.iterator();
		while (it.hasNext())
		{
			Entry<Long, MyItems> entry = it.next();
			MyItems item = entry.getValue();
			if (item.getItemTypeId() == itemType)
			{
				if (amount < 0)
				{
					item.setAmount(0);
				}
				else
				{
					item.setAmount(amount);
				}
				// Stops at the first match in map iteration order, so when several items share the
				// type only one of them is updated.
				break;
			}
		}
	}
	/**
	 * 返回所有类型拥有的属性
	 * 
	 * @return List<BaseItemProperty>
	 */
	public List<BaseItemProperty> getBaseItemPropertyList()
	{
		List<BaseItemProperty> baseItemPropertyList = new ArrayList<>();
		Set<Entry<Long, BaseItemProperty>> set = mItemProperty.entrySet();
		Iterator<Entry<Long, BaseItemProperty>> it = set.iterator();
		while (it.hasNext())
		{
			Entry<Long, BaseItemProperty> entry = it.next();
			BaseItemProperty item = entry.getValue();
			baseItemPropertyList.add(item);
		}
		// The list is unsorted and follows the concurrent map's iteration order.
		return baseItemPropertyList;
	}
	
	/**
	 * 判断是否有数据
	 * 
	 * @return mItemProperty是否为空
	 */
	public boolean hasData()
	{
		// Reports only whether properties are loaded; owned and received items are not checked.
		return !mItemProperty.isEmpty();
	}
	
	/**
	 * 计算拥有鲜花（红玫瑰）的数量
	 */
	public int getRedRoseAmount()
	{
		int roseCount = 0;
		Set<Entry<Long, MyItems>> set = mMyItems.entrySet();
		Iterator<Entry<Long, MyItems>> it = set.iterator();
		while (it.hasNext())
		{
			Entry<Long, MyItems> entry = it.next();
			MyItems item = entry.getValue();
			// Matches type id 20000 exactly, the lowest value of the range ItemType treats as
			// flowers, so other ids in that range are not counted; amounts are summed whether or
			// not the item has expired.
			if (item.getItemTypeId() == 20000)
			{
				roseCount += item.getAmount();
			}
		}
		return roseCount;
	}
	
	/**
	 * 为BackpackSystemData设置区分不同实现的接口
	 * 
	 * @param i
	 */
	public void setDifferenceInterface(InterfaceForDifference i)
	{
		mForDifference = i;
	}
	
	/**
	 * 获取区分不同实现的接口，未设置时使用默认实现
	 * 
	 * @return class继承自InterfaceForDifference
	 */
	public InterfaceForDifference getInterfaceForDifference()
	{
		if (mForDifference == null)
		{
			// The default is created once and kept, so later calls return the same object until
			// setDifferenceInterface replaces it.
			mForDifference = new DefaultImpl();
		}
		return mForDifference;
	}

	public void setHasGraduate(boolean hasGraduate)
	{
		mHasGraduate = hasGraduate;
	}
	
	public boolean hasGraduate()
	{
		return mHasGraduate;
	}
}
