/*
 * Decides whether a device identifier belongs to a fixed, hard-coded set, with isPlus as the
 * single entry point. The set lives in a static array and the check is a case-insensitive linear
 * scan, so callers only pass a string and read back a boolean; nothing is cached or changed
 * between calls.
 */
package com.briletia.ibexcartera;

public class DeviceIdIBEXPlus {

	/**
	 * Identifiers matched by isPlus; their order does not matter, duplicate entries do not change
	 * any result, and upper or lower case entries match input in either case.
	 */
	private static String []devicesIDs = {"1e8677183e1a1ac1","fa822ad632e0f4dd","ead42cbf042f00f5",
		"3e737c528cf9fd60", "42258dcf1195de3b", "381b8cffaf301008", "b051ca89af672c14", "27da5be0c4de7ba3",
		"1b4ba072fad948c6","a9af65c89cf59624","15b3da76f5ffacee","7c2292d89bdd34b6","eba09db31f11b508",
		"d80c927e9f53ecd9","9dfbba1739f5f37c","b331bd1cad390086","e6f767fbeddc3793","69c7c4adf994814f",
		"f8745468cc2f4ace","c32022985383ab23","a29c22a9c1a1ef8a","367cd597ee5ec0a6","ec06d892c0e22a9a","cd829818e838993b","c9d893a26d74d5c4",
		"ac8d7196aa079c86","ba8f448ecafb2ac9","903210cd5765485d","527f32febb37bbc","12b4eb07d96f35bd","576c18d9b560f862","fb6d26781d8a4338",
		"54208b857d15fdb6","bd073f924301167c","e4661cfdc883e12c","ad695e0efbc071a5","91fde1094a3f7f0d","86df4b8e421cb033","7648f2a48c0647b"
		,"a29c22a9c1ef8a","9050f4ab72c9c489","f189a4c9e1dd864a","1325158b17fe7044","ec45061d96fa373e","c020f9d8709c7853","1add11f8b1d9bae2",
		"8155c89bcaa6e508","7f0895fc9602f5aa","38e506d79a5e47d","935e845bc83599df","c98d69a9c7e3f046","485d39ff59d17707","90e00d287c300648"
		,"3ba48fe9ebab437f","cc1ed7171e6c2aeb","e24a27e3eedafe1c","LRX22G","2b18df431ae49522","4b29a40a43e0eceb","693451fe59c8fz44",
		"a7828897a2194f3c","47d26f7904573e46","696ec96cf9685a62","4572c5275d6157bc","262bf7b5cfdc896c","f8745468cc2f4ace","9c8a1d803a8b8d72",
		"2084110888834878","2120fb7fc516dbd9","76543abba6d6f843","7a6e7ca6daca0156","f085a52282642341","b997761b8b6d352b","3a161d4965d30ea9",
		"363D6FA7B757CF60","7677add5ce71b1f","c579952645d1fc2d","a08971e837dd34cc", "248b99cf4f49dce0", "1add11f8b1d9bae2", "274279ea3cdd0a4b",
		"8871ce7ff1bac419","561940980d45c45c","7484d1f0f857715e","c6dbd3f7e40145ce","9df5645b5ee54c6e","df9f270527650d8f","6a5d4d3f3dda988e",
		"2365409dee4aecfe","8c8864d4adc0ad9b","aacd9d66dd7d38fd","20bc5d6e30c3fc38","93bd28724ef75235","d6203b728d573962","49a9f087fa56ec73",
		"bd1afeaa2d239985","24b2a98c3128df4d","d4ecd1ee86149844","145689ed4747e9e0","b06fce02e4afbf76","acc5cbc2189e73fd","b81b02434808e457",
		"d9269e10a3b4504b","93284e654bb6902e","b62582429f1a9f96","fa5f87671184b780","920b9659bc02837b","263403c009d90ffd","195b46461ec4106",
		"f67b55bdcc0ca036","a84085cacc62a8c4"};

	public static boolean isPlus(String deviceID){
		boolean isPlus = false;
		for(int i=0;i<devicesIDs.length;i++){
			// equalsIgnoreCase returns false for a null argument, so isPlus(null) scans the whole
			// array and returns false; the first match ends the scan early.
			if(devicesIDs[i].equalsIgnoreCase(deviceID)){
				isPlus = true;
				break;
			}
		}
		return isPlus;
	}
	
}
