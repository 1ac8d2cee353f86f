/*
 * Keeps a queue of up to four non-zero command bytes, where 0 marks an empty slot, plus three flag
 * bytes. commitData refills the queue from DEFAULT_SLOTS after a reset. addSlot appends into the
 * first empty slot, and takeSlot pops from the front and shifts the rest forward, so slots stay
 * packed at the front when only these methods change them.
 */
package com.alvobex.battle;

//**************************************************************************
//CommandBuffer 
//**************************************************************************                                        
public class CommandBuffer {
	public static final byte[] DEFAULT_SLOTS = 
	{ 1,
	  3,
	  2};
	/**
	 * Four slots, one more than DEFAULT_SLOTS fills; allocated once and then zeroed in place on
	 * later resets.
	 */
	private byte[] slots = null; //命令帧流 index[0~3]
	private byte[] flags = null;
	public CommandBuffer(){		
		reset();
	}
	private void resetSlots(){
		if(slots == null)
		{
			slots = new byte[4];
		}
		else
		{
			for(int i = 0; i < slots.length; i++)
			{
				slots[i] = 0;
			}
		}		
	}
	private void resetFlags(){
		if(flags == null)
		{
			flags = new byte[3];
		}
		else
		{
			for(int i = 0; i < flags.length; i++)
			{
				flags[i] = 0;
			}
		}		
	}
	public void reset(){
		resetSlots();
		resetFlags();		
	}
	/**
	 * Starts a new game's commands: the buffer is reset and DEFAULT_SLOTS, the starting army,
	 * queued for processCommands.
	 */
	public void commitData(){
		reset();
		for(int i = 0; i < DEFAULT_SLOTS.length; i++)
		{
			addSlot(DEFAULT_SLOTS[i]);
		}
	}
	//获取有效帧流数量
	public int countSlots(){
		int ret = 0;
    	 for(int i = 0; i < slots.length; ++i)
    	{
    		if(slots[i] != 0)
    		{
    			++ret;
    		}
    	}
    	return ret;
	}    
	//添加命令帧
	public void addSlot(byte cmd){
    	// When the queue is full, cmd is dropped without notice; adding 0 stores nothing that the
    	// other methods count.
    	for(int i = 0; i < slots.length; ++i)
    	{
    		if(slots[i] == 0)
    		{
    			slots[i] = cmd;
    			break;
    		}
    	}
    }
	//弹出帧流命令
	public int takeSlot()
	{
		// Returns 0 when the queue is empty; otherwise {1,3,2,0} gives 1 and leaves {3,2,0,0}.
		byte back = 0;
		for(int i = 0; i < slots.length; ++i)
		{
			if(slots[i] != 0)
			{
				back = slots[i];
				// the rest move up, so the next addSlot queues behind them
				System.arraycopy(slots, i + 1, slots, i, slots.length - i - 1);
				slots[slots.length - 1] = 0;
				break;
			}
		}
		return back;
	}
	public boolean isEmpty(){
		boolean ret = true;
		for(int i = 0; i < slots.length; ++i)
		{
			if( slots[i] != 0)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	//检查命令帧流是否含有指定的命令
	public boolean containsSlot(byte cmd){
		boolean ret = false;
		// A cmd of 0 always matches, and any non-zero flag makes every other cmd match too, even
		// one absent from the slots.
		if(cmd == 0)
		{
			ret = true;
		}
		else
		{
			for(int i = 0; i < slots.length; ++i)
			{
				if(slots[i] == cmd)
				{
					ret = true;
					break;
				}
			}
			
			for(int j = 0; j < flags.length; ++j)
			{
				if(flags[j] != 0)
				{
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	public byte[] getSlots(){
		return slots;
	}
	public byte[] getFlags(){
		return flags;
	}
}
