package com.pritarel.alphaeggprinter.bean;

import java.io.Serializable;

/** Base of the response beans. */
public class BaseVo implements Serializable {
}
